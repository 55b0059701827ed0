/*
 * A structure piece that stores the placement of one sea arch and redraws it inside each chunk the
 * arch touches. The arch is two legs and the beam between them. The main constructor works out the
 * bounding box from the shape values. The tag constructor reads back the keys that
 * addAdditionalSaveData writes. postProcess seeds its noise from the stored seed and uses a hash
 * of seed and coordinates, so every chunk draws the same shape on its own and the parts meet
 * across chunk borders. Each call draws both legs and the beam into a mask clipped to its chunk,
 * then passes that mask to SeaStackFeature.build with the style's block palette.
 */
package net.lorrotix.berksheeplesson.worldgen;

import java.util.Optional;

import net.lorrotix.berksheeplesson.block.ModBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;

/**
 * A sea arch grown out of the seabed: two sea-stack legs with a stone span bridging them.
 * Both feet stand on the sea floor and the whole thing is built by the shared
 * {@link SeaStackFeature} Stack/beam/build pipeline.
 */
public class LargeArchPiece extends StructurePiece {
    /**
     * The first two pairs are passed as the x/z centres of the two Stack legs. legRadius, taper
     * and flare shape the legs, while thick and bow go to the beam.
     */
    private final double ax, az, bx, bz, legRadius, taper, flare, thick, bow;
    /**
     * The floors are sea-floor heights, water is the sea level, and beamA/beamB are the beam
     * heights at each leg's end.
     */
    private final int floorA, floorB, water, beamA, beamB;
    private final String style;
    private final long seed;

    static final String STYLE_ALGAE = "algae", STYLE_VANILLA = "vanilla", STYLE_ICE = "ice", STYLE_HELHEIM = "helheim";

    public LargeArchPiece(double ax, double az, int floorA, double bx, double bz, int floorB, int water, int beamA, int beamB, double legRadius, double taper, double flare, double thick, double bow, String style, long seed) {
        // box is static and takes the raw arguments because the fields are not yet assigned when
        // super runs.
        super(ModStructures.LARGE_ARCH_PIECE.get(), 0, box(ax, az, floorA, bx, bz, floorB, beamA, beamB, legRadius, flare, thick, bow));
        this.ax = ax;
        this.az = az;
        this.floorA = floorA;
        this.bx = bx;
        this.bz = bz;
        this.floorB = floorB;
        this.water = water;
        this.beamA = beamA;
        this.beamB = beamB;
        this.legRadius = legRadius;
        this.taper = taper;
        this.flare = flare;
        this.thick = thick;
        this.bow = bow;
        this.style = style;
        this.seed = seed;
    }

    public LargeArchPiece(CompoundTag tag) {
        // The keys must match those written in addAdditionalSaveData, or a reloaded piece draws a
        // different arch.
        super(ModStructures.LARGE_ARCH_PIECE.get(), tag);
        this.ax = tag.getDouble("AX");
        this.az = tag.getDouble("AZ");
        this.floorA = tag.getInt("FloorA");
        this.bx = tag.getDouble("BX");
        this.bz = tag.getDouble("BZ");
        this.floorB = tag.getInt("FloorB");
        this.water = tag.getInt("Water");
        this.beamA = tag.getInt("BeamA");
        this.beamB = tag.getInt("BeamB");
        this.legRadius = tag.getDouble("LegRadius");
        this.taper = tag.getDouble("Taper");
        this.flare = tag.getDouble("Flare");
        this.thick = tag.getDouble("Thick");
        this.bow = tag.getDouble("Bow");
        // Without a Style key this falls back to the VanillaMoss boolean. A missing boolean reads
        // as false, which gives algae.
        this.style = tag.contains("Style") ? tag.getString("Style") : tag.getBoolean("VanillaMoss") ? STYLE_VANILLA : STYLE_ALGAE;
        this.seed = tag.getLong("Seed");
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.putDouble("AX", ax);
        tag.putDouble("AZ", az);
        tag.putInt("FloorA", floorA);
        tag.putDouble("BX", bx);
        tag.putDouble("BZ", bz);
        tag.putInt("FloorB", floorB);
        tag.putInt("Water", water);
        tag.putInt("BeamA", beamA);
        tag.putInt("BeamB", beamB);
        tag.putDouble("LegRadius", legRadius);
        tag.putDouble("Taper", taper);
        tag.putDouble("Flare", flare);
        tag.putDouble("Thick", thick);
        tag.putDouble("Bow", bow);
        tag.putString("Style", style);
        tag.putLong("Seed", seed);
    }

    // the box around the whole arch, so every chunk it touches knows it
    private static BoundingBox box(double ax, double az, int floorA, double bx, double bz, int floorB, int beamA, int beamB, double legRadius, double flare, double thick, double bow) {
        // This is the horizontal margin around both feet. For example, legRadius 4 and flare 0.5
        // give 4 * 1.5 + 3 = 9 blocks, which covers the widest legs plus slack. The box also
        // reaches 6 below the lower floor and thick + bow + 3 above the higher beam end.
        double reach = legRadius * (1.0 + flare) + 3.0;
        return new BoundingBox(
            Mth.floor(Math.min(ax, bx) - reach),
            Math.min(floorA, floorB) - 6,
            Mth.floor(Math.min(az, bz) - reach),
            Mth.ceil(Math.max(ax, bx) + reach),
            Mth.ceil(Math.max(beamA, beamB) + bow + thick + 3.0),
            Mth.ceil(Math.max(az, bz) + reach));
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator chunkGenerator, RandomSource random, BoundingBox chunk, ChunkPos chunkPos, BlockPos hintPos) {
        BoundingBox whole = getBoundingBox();
        // The mask reaches one block past the chunk on each side. Its vertical range is clipped to
        // the build limits, keeping 3 blocks below the top.
        SeaStackFeature.Mask mask = new SeaStackFeature.Mask(chunk.minX() - 1, chunk.minZ() - 1, chunk.getXSpan() + 2, chunk.getZSpan() + 2,
            Math.max(level.getMinBuildHeight(), whole.minY()), Math.min(level.getMaxBuildHeight() - 3, whole.maxY()));
        SimplexNoise noise = new SimplexNoise(new LegacyRandomSource(seed));
        // The legs are drawn to one block above their beam end so they join the beam with no gap.
        new SeaStackFeature.Stack(ax, az, water, beamA + 1, legRadius, taper, flare, 0.0, 0.0, true).draw(mask, noise, floorA);
        new SeaStackFeature.Stack(bx, bz, water, beamB + 1, legRadius, taper, flare, 0.0, 0.0, true).draw(mask, noise, floorB);
        SeaStackFeature.beam(mask, noise, ax, beamA, az, bx, beamB, bz, bow, thick);
        // The chunk the arch's box touches may hold none of its blocks. In that case nothing is
        // built.
        if (mask.isEmpty()) {
            return;
        }
        // The top limit passed here is the higher beam end plus the beam thickness, with the
        // fraction dropped. For example, beams at 95 and 89 with thick 2.7 give 97.
        SeaStackFeature.build(level, (x, y, z, salt) -> hash(x, y, z, salt), mask, water, Math.max(beamA, beamB) + (int) thick, materials(style), chunk);
    }

    // block palette for each style; anything unknown falls back to algae
    static SeaStackFeature.Config materials(String style) {
        // These two optional barnacle states are shared by several of the palettes below.
        Optional<BlockState> barnacleDeepslate = Optional.of(ModBlocks.BARNACLE_DEEPSLATE.get().defaultBlockState());
        Optional<BlockState> barnacleTuff = Optional.of(ModBlocks.BARNACLE_TUFF.get().defaultBlockState());
        return switch (style) {
            case STYLE_ICE -> new SeaStackFeature.Config(
                ModBlocks.PACKED_FROZEN_ALGAE.get().defaultBlockState(),
                ModBlocks.BLUE_FROZEN_ALGAE.get().defaultBlockState(),
                ModBlocks.FROZEN_STONE.get().defaultBlockState(),
                Blocks.PACKED_ICE.defaultBlockState(),
                0.12f, 6, Optional.of(Blocks.BLUE_ICE.defaultBlockState()), 0.2f,
                Optional.empty(), Optional.empty(), Optional.of(ModBlocks.FROSTED_DEEPSLATE.get().defaultBlockState()), 0.0f,
                Optional.of(ModBlocks.FROZEN_DEEPSLATE.get().defaultBlockState()), 0.0f, 0.0f);
            // Helheim's Gate: dead algae moss over sea stack basalt
            case STYLE_HELHEIM -> new SeaStackFeature.Config(
                ModBlocks.DEAD_ALGAE_MOSS_BLOCK.get().defaultBlockState(),
                ModBlocks.DEAD_ALGAE_MOSSY_COBBLESTONE.get().defaultBlockState(),
                Blocks.DEEPSLATE.defaultBlockState(),
                ModBlocks.SEA_STACK_BASALT.get().defaultBlockState(),
                1.0f, -1000, Optional.empty(), 0.0f,
                barnacleDeepslate, Optional.empty(), Optional.empty(), 0.0f);
            case STYLE_VANILLA -> new SeaStackFeature.Config(
                Blocks.MOSS_BLOCK.defaultBlockState(),
                Blocks.MOSSY_COBBLESTONE.defaultBlockState(),
                Blocks.DEEPSLATE.defaultBlockState(),
                Blocks.TUFF.defaultBlockState(),
                1.0f, -1000, Optional.empty(), 0.0f,
                barnacleDeepslate, barnacleTuff, Optional.empty(), 0.0f);
            // Any style string not matched above, algae included, uses this palette.
            default -> new SeaStackFeature.Config(
                ModBlocks.ALGAE_MOSS_BLOCK.get().defaultBlockState(),
                ModBlocks.ALGAE_MOSSY_COBBLESTONE.get().defaultBlockState(),
                Blocks.DEEPSLATE.defaultBlockState(),
                Blocks.TUFF.defaultBlockState(),
                1.0f, -1000, Optional.empty(), 0.0f,
                barnacleDeepslate, barnacleTuff, Optional.empty(), 0.0f);
        };
    }

    // splitmix-style hash of position and salt, seeded per arch; returns a value in [0, 1)
    private float hash(int x, int y, int z, int salt) {
        // Each coordinate and the salt are multiplied by a fixed odd constant and mixed into the
        // seed. Three xor-shift-multiply rounds then spread the bits, so neighbouring blocks get
        // unrelated values.
        long h = seed ^ (x * -7046029254386353131L) ^ (y * -4417276706812531889L) ^ (z * 1609587929392839161L) ^ (salt * -2960836687051489901L);
        h = (h ^ (h >>> 33)) * -49064778989728563L;
        h = (h ^ (h >>> 33)) * -4265267296055464877L;
        h ^= (h >>> 33);
        // The top 24 bits are scaled by 2^-24. The largest result is (2^24 - 1) / 2^24, so the
        // value never reaches 1.
        return (h >>> 40) * 0x1.0p-24f;
    }
}
