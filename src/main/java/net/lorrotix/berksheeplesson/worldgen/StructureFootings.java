package net.lorrotix.berksheeplesson.worldgen;

import com.mojang.datafixers.util.Either;
import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.TerrainAdjustment;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;

import org.slf4j.Logger;

/**
 * Refuses surface structures in the island sea whose rigid pieces would stand over the sea, hang too far above the
 * ground or sink too deep into it.
 */
public final class StructureFootings {
    private static final Logger LOG = LogUtils.getLogger();

    /** structures that may stand over the water */
    public static final TagKey<Structure> FLOATS_ON_SEA = TagKey.create(Registries.STRUCTURE,
            ResourceLocation.fromNamespaceAndPath("berksheepmod", "floats_on_sea"));

    /** the most a piece without terrain adaptation may hang above the ground */
    private static final int MAX_HANG = 4;
    /** the most a piece may sink into the ground */
    private static final int MAX_SINK = 10;
    /** the most a piece with terrain adaptation may hang above the ground */
    private static final int MAX_HANG_BEARD = 10;

    private StructureFootings() {}

    /**
     * Returns the stub unchanged when the structure is not checked, empty to refuse it, and
     * otherwise a stub carrying the pieces that were checked.
     */
    public static Optional<Structure.GenerationStub> check(Structure structure, Structure.GenerationStub stub,
            Structure.GenerationContext context) {
        // only worlds using the island sea biome source are checked
        if (!(context.biomeSource() instanceof IslandSeaBiomeSource)) {
            return Optional.of(stub);
        }
        if (structure instanceof LargeArchStructure) {
            return Optional.of(stub);
        }
        // only surface structures are checked
        if (structure.step() != GenerationStep.Decoration.SURFACE_STRUCTURES) {
            return Optional.of(stub);
        }
        TerrainAdjustment adaptation = structure.terrainAdaptation();
        // buried structures are left alone
        if (adaptation == TerrainAdjustment.BURY) {
            return Optional.of(stub);
        }
        boolean floats = context.registryAccess().registryOrThrow(Registries.STRUCTURE)
                .wrapAsHolder(structure).is(FLOATS_ON_SEA);
        StructurePiecesBuilder builder = stub.getPiecesBuilder();
        // Getting the pieces builder runs the stub's generator, and handing the filled builder
        // back keeps the checked pieces instead of generating them again.
        if (!fits(structure, builder.build().pieces(), adaptation, context, floats)) {
            return Optional.empty();
        }
        return Optional.of(new Structure.GenerationStub(stub.position(), Either.right(builder)));
    }

    private static boolean fits(Structure structure, java.util.List<StructurePiece> pieces,
            net.minecraft.world.level.levelgen.structure.TerrainAdjustment adaptation,
            Structure.GenerationContext context, boolean floats) {
        ChunkGenerator generator = context.chunkGenerator();
        // A piece whose terrain is not adapted may hang 4 blocks, and one with any adaptation
        // other than burying may hang 10.
        int maxHang = adaptation == TerrainAdjustment.NONE ? MAX_HANG : MAX_HANG_BEARD;
        int sea = generator.getSeaLevel();
        for (StructurePiece piece : pieces) {
            if (!(piece instanceof PoolElementStructurePiece pool)
                    || pool.getElement().getProjection()
                    != net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool.Projection.RIGID) {
                continue; // only rigid jigsaw pieces are checked
            }
            BoundingBox box = piece.getBoundingBox();
            // The floor is the height at which the piece expects the ground to be.
            int floor = box.minY() + pool.getGroundLevelDelta();
            // probe the corners, edge middles and centre of the footprint
            int[] xs = {box.minX(), (box.minX() + box.maxX()) / 2, box.maxX()};
            int[] zs = {box.minZ(), (box.minZ() + box.maxZ()) / 2, box.maxZ()};
            for (int x : xs) {
                for (int z : zs) {
                    // The ocean floor heightmap ignores water, so under the sea the ground comes
                    // out below sea level.
                    int ground = generator.getBaseHeight(x, z, Heightmap.Types.OCEAN_FLOOR_WG,
                            context.heightAccessor(), context.randomState());
                    // floating structures may stand over water
                    if (floats && ground < sea) {
                        continue;
                    }
                    // The tests run in order. With sea 63, floor 64 over ground 58 is over the
                    // sea. With no adaptation, floor 70 over ground 64 hangs 6, which is more than
                    // 4. Ground 80 over floor 68 sinks 12, which is more than 10.
                    String why = floor >= sea && ground < sea ? "over the sea"
                            : floor - ground > maxHang ? "hanging " + (floor - ground)
                            : ground - floor > MAX_SINK ? "sunk " + (ground - floor) : null;
                    if (why != null) {
                        LOG.debug("[berksheepmod] refused {} from {}: {} at {}, {}",
                                structure.getClass().getSimpleName(), context.chunkPos(), why, x, z);
                        // A single failing probe refuses the whole structure.
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
