package net.lorrotix.berksheeplesson.worldgen.biomes;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/**
 * Carves a small water-filled basin into raised ground and props up a rim
 * around it. The config also drives the blowhole feature.
 */
public class ScauldronPoolFeature extends Feature<ScauldronPoolFeature.Config> {

    public record Config(float blowholeChance, float boilingShare) implements FeatureConfiguration {
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                Codec.floatRange(0.0f, 1.0f).fieldOf("blowhole_chance").forGetter(Config::blowholeChance),
                Codec.floatRange(0.0f, 1.0f).fieldOf("boiling_share").forGetter(Config::boilingShare)
        ).apply(inst, Config::new));
    }

    private static final int CLEAR_ABOVE = 14;

    /** Fallback rim block when the ground below the basin isn't usable. */
    private static final BlockState LIP = Blocks.STONE.defaultBlockState();

    public ScauldronPoolFeature(Codec<Config> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<Config> ctx) {
        WorldGenLevel level = ctx.level();
        RandomSource random = ctx.random();
        BlockPos origin = ctx.origin();
        int seaLevel = ctx.chunkGenerator().getSeaLevel();

        // Only on ground well above sea level.
        int surface = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, origin.getX(), origin.getZ()) - 1;
        // Same threshold as the pool scan in the blowhole feature, so the basins made here can be
        // found there.
        if (surface < seaLevel + 4) return false;

        double radius = 2.0 + random.nextDouble() * 2.0;    // radius 2–4.
        int depth = 1 + random.nextInt(3);                  // depth 1–3.
        // One ring past the radius covers the rim band, which reaches radius + 1.5.
        int reach = (int) Math.ceil(radius) + 1;            // basin plus rim.

        // Give up if the terrain around the spot is too uneven.
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dz = -reach; dz <= reach; dz++) {
                double dist = Math.sqrt(dx * dx + dz * dz);
                int x = origin.getX() + dx, z = origin.getZ() + dz;
                int col = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z) - 1;
                if (dist > radius) {
                    // Rim zone: must not drop away more than three blocks.
                    if (dist <= radius + 1.5 && col < surface - 3) return false;
                    continue;
                }
                // Basin: allow some variation in height.
                if (col > surface + 5 || col < surface - 4) return false;
            }
        }

        BlockState water = Blocks.WATER.defaultBlockState();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();

        // The rim uses the block three below the surface when it is solid,
        // not a falling block and has no block entity; otherwise LIP.
        BlockState rim = level.getBlockState(m.set(origin.getX(), surface - 3, origin.getZ()));
        boolean rimFixed = rim.isSolid() && !(rim.getBlock() instanceof FallingBlock)
                && !rim.hasBlockEntity();
        BlockState lip = rimFixed ? rim : LIP;

        // Rim ring: replace loose or open blocks with the rim block, from the
        // surface down until stable ground or five blocks.
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dz = -reach; dz <= reach; dz++) {
                double dist = Math.sqrt(dx * dx + dz * dz);
                if (dist <= radius || dist > radius + 1.5) continue;
                int x = origin.getX() + dx, z = origin.getZ() + dz;
                // At most five layers; the walk stops at the first solid, non-falling block, so
                // stable ground is never overwritten.
                for (int y = surface; y > surface - 5; y--) {
                    BlockState s = level.getBlockState(m.set(x, y, z));
                    if (s.isSolid() && !(s.getBlock() instanceof FallingBlock)) break;
                    level.setBlock(m, lip, Block.UPDATE_CLIENTS);
                }
            }
        }

        // Basin: a bowl deepest at the centre, filled with water up to the
        // surface.
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dz = -reach; dz <= reach; dz++) {
                double dist = Math.sqrt(dx * dx + dz * dz);
                if (dist > radius) continue;
                int x = origin.getX() + dx, z = origin.getZ() + dz;
                // Depth falls off with the square of the distance; cells more than half a block
                // inside the edge go one deeper. Depth 3, radius 4 at dist 2: 3 × 0.75 rounds to
                // 2, plus 1, gives bottom = surface - 3.
                int bottom = surface - (int) Math.round(depth * (1.0 - (dist / radius) * (dist / radius)))
                        - (dist < radius - 0.5 ? 1 : 0);
                // Where the ground is already lower, fill down to it.
                int ground = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z) - 1;
                bottom = Math.min(bottom, ground);
                // Water runs from just above the bottom up to and including the centre's surface
                // height.
                for (int y = bottom + 1; y <= surface; y++) {
                    level.setBlock(m.set(x, y, z), water, Block.UPDATE_CLIENTS);
                }
                // Clear the eight blocks above the water.
                for (int y = surface + 1; y <= surface + 8; y++) {
                    if (!level.getBlockState(m.set(x, y, z)).isAir()) {
                        level.setBlock(m, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                    }
                }
            }
        }

        return true;
    }
}
