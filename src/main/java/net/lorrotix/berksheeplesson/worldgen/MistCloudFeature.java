package net.lorrotix.berksheeplesson.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.lorrotix.berksheeplesson.block.ModBlocks;
import net.lorrotix.berksheeplesson.util.ModConfig;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Clouds of full blocks (mist cloud or storm cloud, per the feature's {@code block} config key)
 * hung above the feature origin. Each cloud is a union of rounded puffs scattered along a random
 * heading; the {@code super_*} keys allow a rarer, larger and taller cloud.
 *
 * <p>How many clouds a chunk gets comes from the mod config, rolled with {@code ModConfig.rolls}.
 * Clouds that would come near a structure are skipped.
 */
public class MistCloudFeature extends Feature<MistCloudFeature.Config> {
    /**
     * Codec ranges: length 4 to 28, lift 0 to 256, lift_spread 0 to 128, super_length 4 to 36,
     * super_height 1 to 3.
     */
    public record Config(Block block, IntProvider length, int lift, int liftSpread,
                         float superChance, int superLength, float superHeight) implements FeatureConfiguration {
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BuiltInRegistries.BLOCK.byNameCodec().fieldOf("block").forGetter(Config::block),
            IntProvider.codec(4, 28).fieldOf("length").forGetter(Config::length),
            Codec.intRange(0, 256).optionalFieldOf("lift", 0).forGetter(Config::lift),
            Codec.intRange(0, 128).optionalFieldOf("lift_spread", 0).forGetter(Config::liftSpread),
            Codec.floatRange(0, 1).optionalFieldOf("super_chance", 0.0f).forGetter(Config::superChance),
            // length of a super cloud
            Codec.intRange(4, 36).optionalFieldOf("super_length", 34).forGetter(Config::superLength),
            // vertical stretch of a super cloud
            Codec.floatRange(1, 3).optionalFieldOf("super_height", 1.0f).forGetter(Config::superHeight)
        ).apply(instance, Config::new));
    }

    public MistCloudFeature(Codec<Config> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<Config> context) {
        WorldGenLevel level = context.level();
        if (!MistClouds.generate(level)) {
            return false; // the mist cloud game rule is off for this world
        }
        RandomSource random = context.random();
        Config config = context.config();
        // Compares block identity; any block other than storm cloud uses the mist cloud amount.
        boolean storm = config.block() == ModBlocks.STORM_CLOUD.get();
        int clouds = ModConfig.rolls(storm ? ModConfig.stormCloudAmount() : ModConfig.mistCloudAmount(), random);
        double size = ModConfig.cloudSize();
        boolean any = false;
        for (int i = 0; i < clouds; i++) {
            // tried independently: one failed cloud does not stop the others
            any |= placeOne(level, random, config, context.origin(), size, i);
        }
        return any;
    }

    private boolean placeOne(WorldGenLevel level, RandomSource random, Config config, BlockPos origin, double size, int index) {
        // When superChance is 0 the random is not touched. Otherwise the chance is scaled by the
        // superStormClouds setting.
        boolean huge = config.superChance() > 0.0f
            && random.nextFloat() < config.superChance() * ModConfig.superStormClouds();
        int spread = config.liftSpread();
        // configured lift, a random spread around it and the global height offset
        int base = origin.getY() + config.lift() + (spread > 0 ? random.nextInt(spread * 2 + 1) - spread : 0)
            + ModConfig.cloudHeightOffset();
        if (index > 0) {
            // Each later cloud is moved 14 to 31 blocks up or down from the first, so clouds do
            // not stack on one height.
            base += (random.nextBoolean() ? 1 : -1) * (14 + random.nextInt(18));
        }
        double tall = huge ? config.superHeight() : 1.0;
        // The cloud is dropped if its base is below the world or within 12 blocks of the build
        // limit.
        if (base < level.getMinBuildHeight() || base > level.getMaxBuildHeight() - 12) {
            return false;
        }
        // centre of the origin's chunk
        double cx = (origin.getX() & ~15) + 8.5, cz = (origin.getZ() & ~15) + 8.5;
        double length = huge ? config.superLength() : config.length().sample(random);
        // the configured cloud size scales the length, clamped to 4..36
        if (size != 1.0) {
            // At size 1 the length is left as sampled; both length and super_length are already
            // within 4 to 36.
            length = Math.max(4.0, Math.min(36.0, length * size));
        }
        if (index > 0) {
            // further clouds are shifted sideways, staying within 23 blocks of the chunk centre
            int room = Math.max(0, 23 - (int) Math.ceil(length * 0.5 + 5.0));
            if (room > 0) {
                cx += random.nextInt(room * 2 + 1) - room;
                cz += random.nextInt(room * 2 + 1) - room;
            }
        }
        double width = length * (0.55 + random.nextDouble() * 0.2);
        // A half turn is enough: puffs are scattered both ways along the axis, so a heading and
        // its reverse give the same line.
        double angle = random.nextDouble() * Math.PI;
        double ax = Math.cos(angle), az = Math.sin(angle);

        // These bounds cover every puff. They also set the box that is checked against structures.
        int reach = (int) Math.ceil(length * 0.5 + 5.0);
        int height = (int) Math.ceil((length * 0.5 + 6.0) * tall);
        // Pushes the whole cloud down so its top stays below the build limit.
        if (base + height > level.getMaxBuildHeight() - 1) {
            base = level.getMaxBuildHeight() - 1 - height;
        }

        // Length 12 gives 7 puffs.
        int count = 3 + (int) (length / 3.0);
        double[] px = new double[count], py = new double[count], pz = new double[count], pr = new double[count], pt = new double[count];
        for (int i = 0; i < count; i++) {
            double along = (random.nextDouble() - 0.5) * length * 0.8;
            double across = (random.nextDouble() - 0.5) * width * 0.6;
            // Puffs shrink by up to 45% toward the ends. With length 20, a middle puff has radius
            // 1.8 to 3.2 plus 1.6, so 3.4 to 4.8.
            double r = (1.8 + random.nextDouble() * 1.4) * (1.0 - 0.45 * Math.abs(along) / (length * 0.5)) + length * 0.08;
            px[i] = cx + ax * along - az * across;
            // Puff centres sit 0.3 to 0.7 of their vertical size above base, so the undersides
            // stay near base.
            py[i] = base + r * tall * (0.3 + random.nextDouble() * 0.4);
            pz[i] = cz + az * along + ax * across;
            pr[i] = r;
            pt[i] = tall;
        }

        // a cloud whose space comes near a structure builds nothing at all
        BoundingBox space = new BoundingBox((int) Math.floor(cx) - reach, base, (int) Math.floor(cz) - reach,
            (int) Math.floor(cx) + reach, base + height, (int) Math.floor(cz) + reach);
        if (StructureAvoid.overlaps(level, space, 2)) {
            return false;
        }

        boolean placed = false;
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dz = -reach; dz <= reach; dz++) {
                for (int dy = 0; dy <= height; dy++) {
                    double x = cx + dx, y = base + dy, z = cz + dz;
                    // cx and cz end in .5 because shifts are whole numbers, so x and z are block
                    // centres. y + 0.5 samples the vertical centre.
                    if (inside(px, py, pz, pr, pt, x, y + 0.5, z)) {
                        at.set(x, y, z);
                        // Only air is filled; terrain and existing blocks are kept.
                        if (level.getBlockState(at).isAir()) {
                            TrackPatchFeature.put(level, at.immutable(), config.block(), random);
                            placed = true;
                        }
                    }
                }
            }
        }
        // True only if at least one block was set.
        return placed;
    }

    // union of ellipsoids, squashed vertically by 0.8 and stretched by each puff's height factor
    private static boolean inside(double[] px, double[] py, double[] pz, double[] pr, double[] pt, double x, double y, double z) {
        for (int i = 0; i < pr.length; i++) {
            double dx = (x - px[i]) / pr[i];
            // The 0.8 factor flattens every puff. The super height factor then stretches it.
            double dy = (y - py[i]) / (pr[i] * 0.8 * pt[i]);
            double dz = (z - pz[i]) / pr[i];
            if (dx * dx + dy * dy + dz * dz <= 1.0) {
                return true;
            }
        }
        return false;
    }
}
