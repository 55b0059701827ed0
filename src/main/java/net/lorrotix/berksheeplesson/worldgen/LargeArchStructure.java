package net.lorrotix.berksheeplesson.worldgen;

import com.mojang.serialization.MapCodec;

import java.util.Optional;

import net.lorrotix.berksheeplesson.util.ModConfig;
import net.lorrotix.berksheeplesson.util.ModTags;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * A large sea arch: a {@link LargeArchPiece} whose two legs stand in water at least four blocks deep.
 * Its block style is picked from the biome at the arch's centre, and the config's sea arch amount
 * thins out how many generate.
 */
public class LargeArchStructure extends Structure {
    /**
     * The codec carries only the common structure settings; this structure has no extra keys.
     */
    public static final MapCodec<LargeArchStructure> CODEC = simpleCodec(LargeArchStructure::new);

    public LargeArchStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        WorldgenRandom random = context.random();
        // A share of 1 or more skips the roll and always proceeds. A share of 0.3 keeps about 30%
        // of attempts, and 0 or less keeps none. The roll also uses random, which shifts every
        // value drawn after it.
        double share = ModConfig.seaArchAmount();
        if (share < 1.0 && random.nextDouble() >= share) {
            return Optional.empty();
        }
        ChunkGenerator generator = context.chunkGenerator();
        ChunkPos chunk = context.chunkPos();
        int water = generator.getSeaLevel();

        // The centre is a block centre somewhere inside this chunk.
        double cx = chunk.getMinBlockX() + random.nextInt(16) + 0.5;
        double cz = chunk.getMinBlockZ() + random.nextInt(16) + 0.5;
        double span = 30 + random.nextInt(31); // 30..60 between the feet
        double angle = random.nextDouble() * Math.PI * 2.0;
        // Each foot is span / 2 from the centre. For example, span 40 at angle 0 puts the feet at
        // cx - 20 and cx + 20.
        double dx = Math.cos(angle) * span / 2.0, dz = Math.sin(angle) * span / 2.0;
        double ax = cx - dx, az = cz - dz, bx = cx + dx, bz = cz + dz;

        int floorA = floorAt(context, ax, az);
        int floorB = floorAt(context, bx, bz);
        // The water surface must be at least four blocks above each floor.
        if (water - floorA < 4 || water - floorB < 4) {
            return Optional.empty(); // each leg needs at least four blocks of water above its floor
        }
        int beamA = water + 30 + random.nextInt(31); // 30..60 above the sea at its end
        // One arch in three tilts. beamB drops 6 plus 0 to (beamA - water - 27) blocks. With beamA
        // = water + 40, beamB falls in water + 21 to water + 34. beamB is never below water + 21.
        int beamB = random.nextInt(3) == 0 ? beamA - 6 - random.nextInt(Math.max(1, beamA - water - 26)) : beamA;
        double legRadius = 3.5 + random.nextDouble() * 2.5;
        double taper = 0.25 + random.nextDouble() * 0.25;
        double flare = 0.4 + random.nextDouble() * 0.6;
        double thick = 2.2 + random.nextDouble() * 1.3;
        double bow = random.nextDouble() * 8.0;
        long seed = random.nextLong();

        // The generation stub sits at sea level above the arch's centre.
        BlockPos centre = new BlockPos(Mth.floor(cx), water, Mth.floor(cz));
        // QuartPos converts block coordinates to the 4-block biome grid.
        Holder<Biome> middle = context.biomeSource().getNoiseBiome(QuartPos.fromBlock(centre.getX()), QuartPos.fromBlock(water),
            QuartPos.fromBlock(centre.getZ()), context.randomState().sampler());
        // the biome at the centre at sea level decides the block style
        String style = middle.is(ModTags.Biomes.FROZEN_SEAS) ? LargeArchPiece.STYLE_ICE
            : middle.is(ModTags.Biomes.VANILLA_MOSS) ? LargeArchPiece.STYLE_VANILLA
            : middle.is(ModTags.Biomes.HELHEIMS_GATE) ? LargeArchPiece.STYLE_HELHEIM
            : LargeArchPiece.STYLE_ALGAE;
        LargeArchPiece piece = new LargeArchPiece(ax, az, floorA, bx, bz, floorB, water, beamA, beamB,
            legRadius, taper, flare, thick, bow, style, seed);
        return Optional.of(new GenerationStub(centre,
            builder -> builder.addPiece(piece)));
    }

    /**
     * OCEAN_FLOOR_WG gives the first non-solid height above the floor. Subtracting one gives the
     * top solid block. It uses worldgen heights, so it works before any blocks exist.
     */
    private static int floorAt(GenerationContext context, double x, double z) {
        // the topmost solid block of the sea floor
        return context.chunkGenerator().getBaseHeight(Mth.floor(x), Mth.floor(z),
            Heightmap.Types.OCEAN_FLOOR_WG, context.heightAccessor(), context.randomState()) - 1;
    }

    @Override
    public StructureType<?> type() {
        return ModStructures.LARGE_ARCH.get();
    }
}
