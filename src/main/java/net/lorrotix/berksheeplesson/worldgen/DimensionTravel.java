/*
 * Moves entities between the overworld and the mod's dimension through three kinds of crossing:
 * algae portals, algae whirlpools and mist gates. Each crossing builds a destination function that
 * picks a landing point, reusing a nearby point of interest of the same kind or building a new
 * structure. Arrival turns that point into a DimensionTransition and keeps the landing chunks
 * loaded. safeSpot and its helpers then adjust the point so the entity does not land inside
 * blocks, hazards or another crossing. Mist gates carry riders across one at a time. The riders
 * are queued in REMOUNTS, and the server tick handler seats them on their mount again a few ticks
 * later.
 */
package net.lorrotix.berksheeplesson.worldgen;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.block.AlgaePortalShape;
import net.lorrotix.berksheeplesson.block.AlgaeWhirlpoolBlock;
import net.lorrotix.berksheeplesson.block.ModBlocks;
import net.lorrotix.berksheeplesson.util.ModTags;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiRecord;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.animal.FlyingAnimal;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.monster.Strider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Static-only holder subscribed to the game event bus so that onServerTick can drain the remount
 * queue each server tick.
 */
@EventBusSubscriber(modid = "berksheepmod")
public final class DimensionTravel {

    public static final int PORTAL_WAIT = 40;
    /**
     * Portal cooldown in ticks, set on entities before and after they pass through a whirlpool or
     * mist gate.
     */
    public static final int GATE_COOLDOWN = 40;

    /**
     * Search radius in blocks for the horizontal biome search in nearestBiome.
     */
    private static final int BIOME_SEARCH = 4096;
    /**
     * Half-width of the square searched for existing portals, whirlpools and gates; it is also the
     * radius passed to ensureLoadedAndValid.
     */
    private static final int SEARCH = 64;
    /**
     * Distance in blocks ahead of a mist gate's centre, along the travel heading, where a gate
     * traveller is aimed.
     */
    private static final double GATE_EXIT = 8.0;
    /**
     * Ticks a rider waits in the queue after crossing before it is seated on its mount again.
     */
    private static final int REMOUNT_DELAY = 3;

    /**
     * Riders waiting to remount. It is filled by throughMistGate and drained by onServerTick.
     */
    private static final List<Remount> REMOUNTS = new ArrayList<>();

    private DimensionTravel() {}

    /**
     * Any level other than the mod dimension, including the overworld itself, maps to the mod
     * dimension. That lookup returns null if the mod dimension is not loaded, and every caller
     * then aborts.
     */
    @Nullable
    private static ServerLevel otherSide(ServerLevel level) {
        return level.dimension() == ModDimensions.LEVEL
                ? level.getServer().overworld()
                : level.getServer().getLevel(ModDimensions.LEVEL);
    }

    /**
     * Counts how many consecutive ticks the entity has been inside, using two timestamps kept in
     * its persistent data.
     */
    public static int ticksInside(Entity entity, long gameTime) {
        CompoundTag data = entity.getPersistentData();
        String since = "berksheepmod:portal_since";
        String last = "berksheepmod:portal_last";
        // A gap of more than one tick since the last call starts a new stay. Example: calls at
        // ticks 100, 101 and 102 return 1, 2 and 3. A next call at 105 sees last = 102 < 104,
        // resets since to 105 and returns 1.
        if (data.getLong(last) < gameTime - 1L) {
            data.putLong(since, gameTime);
        }
        data.putLong(last, gameTime);
        // The +1 makes the first tick count as 1. A second call in the same tick returns the same
        // value.
        return (int) (gameTime - data.getLong(since)) + 1;
    }

    /** Lights an Algae Portal in every empty frame within a box around the given position; returns how many were lit. */
    public static int openPortalsNear(ServerLevel level, BlockPos at) {
        int lit = 0;
        // Scans a 13 x 8 x 13 box, from 6 blocks out on each side, 3 below and 4 above the given
        // position.
        for (BlockPos pos : BlockPos.betweenClosed(at.offset(-6, -3, -6), at.offset(6, 4, 6))) {
            // Only air resting on a frame block can be the bottom of an empty frame. Cells already
            // filled by an earlier shape in this loop are no longer air, so they are skipped.
            if (!level.getBlockState(pos).isAir() || !AlgaePortalShape.isFrame(level.getBlockState(pos.below()))) {
                continue;
            }
            // Only X-axis frames are tried here.
            Optional<AlgaePortalShape> shape = AlgaePortalShape.findEmpty(level, pos.immutable(), Direction.Axis.X);
            if (shape.isPresent()) {
                shape.get().createPortalBlocks();
                lit++;
            }
        }
        if (lit > 0) {
            level.playSound(null, at, SoundEvents.CONDUIT_ACTIVATE, SoundSource.BLOCKS, 1.0f, 1.0f);
        }
        return lit;
    }

    /**
     * Sends the entity through an algae portal and returns the entity in the new level, or null if
     * there is no other side or the move fails.
     */
    @Nullable
    public static Entity throughPortal(Entity entity, ServerLevel from) {
        ServerLevel to = otherSide(from);
        if (to == null) {
            return null;
        }
        // The cooldown is set on the original entity before the move and on the returned entity
        // after it, because changeDimension may hand back a different instance.
        entity.setPortalCooldown();
        Entity moved = entity.changeDimension(arrive(to, dest -> {
            BlockPos at = entity.blockPosition();
            // In the mod dimension, the target column is first moved to the nearest land biome, so
            // that new portals are not built over the sea.
            if (dest.dimension() == ModDimensions.LEVEL) {
                at = nearestIsland(dest, at);
            }
            BlockPos target = at;
            // An existing portal within the search square is preferred, and its lowest portal
            // block is used as the landing. Otherwise a new portal is built at the target column,
            // and the landing is its mouth.
            BlockPos landing = nearest(dest, ModPoiTypes.ALGAE_PORTAL, target)
                    .map(pos -> bottomOf(dest, pos))
                    .orElseGet(() -> buildPortal(dest, target.getX(), target.getZ()));
            return new PortalInfo(Vec3.atBottomCenterOf(landing), Vec3.ZERO, entity.getYRot(), entity.getXRot());
        }));
        if (moved != null) {
            moved.setPortalCooldown();
            arrivalSound(moved);
        }
        return moved;
    }

    /**
     * Sends the entity through a whirlpool. An icy-ring biome at the start leads to an icy-ring
     * sea on the other side, and any other biome leads to an algae-ring sea.
     */
    @Nullable
    public static Entity throughWhirlpool(Entity entity, ServerLevel from) {
        ServerLevel to = otherSide(from);
        if (to == null) {
            return null;
        }
        entity.setPortalCooldown(GATE_COOLDOWN);
        // The biome is read in the source level before the move, because the destination function
        // runs later against the destination level.
        boolean icy = from.getBiome(entity.blockPosition()).is(ModTags.Biomes.ICY_RINGS);
        Entity moved = entity.changeDimension(arrive(to, dest -> {
            // The sea search samples just below the destination's sea level.
            BlockPos at = nearestSea(dest, entity.blockPosition(),
                    icy ? ModTags.Biomes.ICY_RINGS : ModTags.Biomes.ALGAE_RINGS);
            // Only whirlpool blocks whose EYE property is true count as targets. If none is found,
            // a new ring is built, and the entity lands beside its eye or at the column top.
            Vec3 out = nearest(dest, ModPoiTypes.ALGAE_WHIRLPOOL, at,
                                state -> state.getValue(AlgaeWhirlpoolBlock.EYE))
                    .map(eye -> besideWhirlpool(dest, eye))
                    .orElseGet(() -> newRing(dest, at.getX(), at.getZ(), icy));
            return new PortalInfo(safeSpot(dest, entity, out, false), Vec3.ZERO, entity.getYRot(), entity.getXRot());
        }));
        if (moved != null) {
            moved.setPortalCooldown(GATE_COOLDOWN);
            arrivalSound(moved);
        }
        return moved;
    }

    /**
     * Sends a traveller through a mist gate, keeping its flight and speed. Passengers cross
     * separately and are later seated on the mount again.
     */
    @Nullable
    public static Entity throughMistGate(Entity traveller, ServerLevel from) {
        ServerLevel to = otherSide(from);
        if (to == null) {
            return null;
        }
        // Heading, motion and flight state are read before passengers are ejected and before the
        // move, since both can change them.
        Vec3 forward = heading(traveller);
        Vec3 carried = traveller.getDeltaMovement();
        boolean airborne = flying(traveller);
        boolean gliding = traveller instanceof Player player && player.isFallFlying();
        Arrival land = new Arrival(dest -> {
            BlockPos gate = nearest(dest, ModPoiTypes.MIST_GATE, traveller.blockPosition(), s -> true)
                    .orElseGet(() -> newHoop(dest, traveller.blockPosition(), forward));
            Vec3 out = Vec3.atCenterOf(gate).add(forward.scale(GATE_EXIT));
            return new PortalInfo(safeSpot(dest, traveller, out, airborne),
                    airborne ? carried : Vec3.ZERO, traveller.getYRot(), traveller.getXRot());
        });

        // The rider list is copied because ejectPassengers empties the live list.
        List<Entity> riders = List.copyOf(traveller.getPassengers());
        traveller.ejectPassengers();
        // If the traveller cannot change dimension, the riders are put back at once and nothing
        // moves.
        if (!traveller.canChangeDimensions(traveller.level(), to)) {
            riders.forEach(rider -> rider.startRiding(traveller, true));
            return null;
        }

        traveller.setPortalCooldown(GATE_COOLDOWN);
        // Each call to land.at runs the destination function again, so the traveller and each
        // rider get their own landing point. Each call also adds its own chunk ticket.
        Entity moved = traveller.changeDimension(land.at(to));
        if (moved == null) {
            riders.forEach(rider -> rider.startRiding(traveller, true));
            return null;
        }
        moved.setPortalCooldown(GATE_COOLDOWN);
        // A player who arrived airborne gets the carried motion back, plus elytra gliding if they
        // were gliding. Setting hurtMarked makes the server send the new velocity to the client.
        if (moved instanceof ServerPlayer player && airborne) {
            if (gliding) {
                player.startFallFlying();
            }
            player.setDeltaMovement(carried);
            player.hurtMarked = true;
        }
        // A rider whose move fails is skipped and stays behind without a mount.
        for (Entity rider : riders) {
            rider.setPortalCooldown(GATE_COOLDOWN);
            Entity seat = rider.changeDimension(land.at(to));
            if (seat == null) {
                continue;
            }
            seat.setPortalCooldown(GATE_COOLDOWN);
            // The countdown is kept in a one-element array so that the record's field can be
            // lowered in place each tick.
            REMOUNTS.add(new Remount(seat, moved, new int[] { REMOUNT_DELAY }));
        }
        arrivalSound(moved);
        return moved;
    }

    /**
     * Decides whether the traveller should arrive in open air with its speed kept.
     */
    private static boolean flying(Entity traveller) {
        if (traveller instanceof Player player) {
            return player.isFallFlying() || player.getAbilities().flying;
        }
        if (traveller.isNoGravity() || traveller instanceof FlyingAnimal || traveller instanceof FlyingMob) {
            return true;
        }
        // A ridden entity that is none of the listed ground mounts or vehicles counts as flying.
        // An unridden one with gravity does not.
        if (traveller.getPassengers().isEmpty()) {
            return false;
        }
        return !(traveller instanceof AbstractHorse || traveller instanceof Pig
                || traveller instanceof Strider || traveller instanceof Boat
                || traveller instanceof AbstractMinecart);
    }

    /**
     * Builds the transition straight away for one destination level.
     */
    private static DimensionTransition arrive(ServerLevel level, Function<ServerLevel, PortalInfo> where) {
        return new Arrival(where).at(level);
    }

    /**
     * Landing position, velocity and facing handed to DimensionTransition.
     */
    private record PortalInfo(Vec3 pos, Vec3 motion, float yRot, float xRot) {}

    /**
     * Wraps the destination function so the same landing logic can be applied to several entities.
     */
    private record Arrival(Function<ServerLevel, PortalInfo> where) {

        DimensionTransition at(ServerLevel level) {
            PortalInfo info = where.apply(level);
            BlockPos column = BlockPos.containing(info.pos);
            // A PORTAL region ticket of radius 3 around the landing chunk keeps the arrival area
            // loaded. The post-transition action does nothing.
            level.getChunkSource().addRegionTicket(TicketType.PORTAL, new ChunkPos(column), 3, column);
            return new DimensionTransition(level, info.pos, info.motion, info.yRot, info.xRot,
                    DimensionTransition.DO_NOTHING);
        }
    }

    private static Optional<BlockPos> nearest(ServerLevel level, DeferredHolder<PoiType, PoiType> type, BlockPos origin) {
        return nearest(level, type, origin, state -> true);
    }

    /**
     * Returns the nearest point of interest of the given type within a square of SEARCH blocks
     * around origin whose block state passes accept, measured by squared distance. It returns
     * empty if there is none.
     */
    private static Optional<BlockPos> nearest(ServerLevel level, DeferredHolder<PoiType, PoiType> type, BlockPos origin,
                                              Predicate<BlockState> accept) {
        PoiManager poi = level.getPoiManager();
        // Loads and validates the point-of-interest data around origin first, so the square query
        // covers chunks that are not yet loaded.
        poi.ensureLoadedAndValid(level, origin, SEARCH);
        return poi.getInSquare(holder -> holder.is(type.getKey()), origin, SEARCH, PoiManager.Occupancy.ANY)
                .map(PoiRecord::getPos)
                .filter(pos -> accept.test(level.getBlockState(pos)))
                .min(Comparator.comparingDouble(pos -> pos.distSqr(origin)));
    }

    /**
     * Walks down the portal column to its lowest portal block, so the entity lands on the frame
     * floor rather than mid-portal.
     */
    private static BlockPos bottomOf(ServerLevel level, BlockPos inside) {
        BlockPos pos = inside;
        while (level.getBlockState(pos.below()).is(ModBlocks.ALGAE_PORTAL.get())) {
            pos = pos.below();
        }
        return pos;
    }

    /**
     * Builds a 4 x 5 algae-moss frame along the X axis with a 2 x 3 opening, lights it if the
     * shape is valid, and returns the bottom-left cell of the opening.
     */
    private static BlockPos buildPortal(ServerLevel level, int x, int z) {
        // The column is kept 8 blocks inside the world border so that the whole structure fits
        // inside.
        x = Mth.clamp(x, (int) level.getWorldBorder().getMinX() + 8, (int) level.getWorldBorder().getMaxX() - 8);
        z = Mth.clamp(z, (int) level.getWorldBorder().getMinZ() + 8, (int) level.getWorldBorder().getMaxZ() - 8);
        int floor = Mth.clamp(surface(level, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z),
                level.getMinBuildHeight() + 2, level.getMaxBuildHeight() - 8);
        BlockState frame = ModBlocks.ALGAE_MOSS_BLOCK.get().defaultBlockState();
        // Prepares a 6 x 3 footprint from x-1 to x+4 and z-1 to z+1. Replaceable or fluid ground
        // becomes moss, and the four blocks above are cleared. This runs before the frame is
        // placed, so the clearing does not remove frame blocks.
        for (int i = -1; i <= 4; i++) {
            for (int j = -1; j <= 1; j++) {
                BlockPos ground = new BlockPos(x + i, floor - 1, z + j);
                BlockState there = level.getBlockState(ground);
                if (there.canBeReplaced() || !there.getFluidState().isEmpty()) {
                    level.setBlockAndUpdate(ground, frame);
                }
                for (int up = 1; up <= 4; up++) {
                    level.setBlockAndUpdate(ground.above(up), Blocks.AIR.defaultBlockState());
                }
            }
        }
        // Bottom row at floor-1 and top row at floor+3, from x to x+3. Uprights at x and x+3 from
        // floor to floor+2 leave the opening at x+1 to x+2 and floor to floor+2.
        for (int i = 0; i <= 3; i++) {
            level.setBlockAndUpdate(new BlockPos(x + i, floor - 1, z), frame);
            level.setBlockAndUpdate(new BlockPos(x + i, floor + 3, z), frame);
        }
        for (int upright = 0; upright <= 2; upright++) {
            level.setBlockAndUpdate(new BlockPos(x, floor + upright, z), frame);
            level.setBlockAndUpdate(new BlockPos(x + 3, floor + upright, z), frame);
        }
        BlockPos mouth = new BlockPos(x + 1, floor, z);
        AlgaePortalShape shape = new AlgaePortalShape(level, mouth, Direction.Axis.X);
        if (shape.isValid()) {
            shape.createPortalBlocks();
        }
        // The mouth is returned even when the shape check fails, so the entity still lands inside
        // the frame.
        return mouth;
    }

    /**
     * Lands seven blocks east of the eye. MOTION_BLOCKING counts fluids, so over water the y is
     * the water surface.
     */
    private static Vec3 besideWhirlpool(ServerLevel level, BlockPos eye) {
        BlockPos spot = eye.east(7);
        int y = surface(level, Heightmap.Types.MOTION_BLOCKING, spot.getX(), spot.getZ());
        return new Vec3(spot.getX() + 0.5, y, spot.getZ() + 0.5);
    }

    /**
     * Builds a new ring at the surface. If the feature returns no eye, the column top itself is
     * used.
     */
    private static Vec3 newRing(ServerLevel level, int x, int z, boolean icy) {
        int y = surface(level, Heightmap.Types.MOTION_BLOCKING, x, z);
        BlockPos ashore = new BlockPos(x, y, z);
        BlockPos eye = AlgaeRingFeature.build(level, ashore, level.random, icy);
        return eye == null ? new Vec3(x + 0.5, y, z + 0.5) : besideWhirlpool(level, eye);
    }

    /**
     * Looks for the nearest land biome at height 80. The biome must have a key outside the mod's
     * own namespace and must not be ocean, deep ocean, river or beach. If none is found, the
     * original column is used.
     */
    private static BlockPos nearestIsland(ServerLevel dest, BlockPos from) {
        return nearestBiome(dest, from, 80, biome -> biome.unwrapKey()
                .map(key -> !key.location().getNamespace().equals("berksheepmod"))
                .orElse(false)
                && !biome.is(BiomeTags.IS_OCEAN) && !biome.is(BiomeTags.IS_DEEP_OCEAN)
                && !biome.is(BiomeTags.IS_RIVER) && !biome.is(BiomeTags.IS_BEACH));
    }

    private static BlockPos nearestSea(ServerLevel dest, BlockPos from, TagKey<Biome> kind) {
        return nearestBiome(dest, from, dest.getSeaLevel() - 1, biome -> biome.is(kind));
    }

    /**
     * Samples the biome source every 32 blocks out to BIOME_SEARCH. It returns the found position,
     * or from unchanged when nothing matches.
     */
    private static BlockPos nearestBiome(ServerLevel dest, BlockPos from, int altitude,
            Predicate<Holder<Biome>> wanted) {
        ChunkGenerator generator = dest.getChunkSource().getGenerator();
        Pair<BlockPos, Holder<Biome>> found = generator.getBiomeSource().findBiomeHorizontal(
                from.getX(), altitude, from.getZ(), BIOME_SEARCH, 32, wanted,
                dest.random, true, dest.getChunkSource().randomState().sampler());
        return found == null ? from : found.getFirst();
    }

    /**
     * Finds a spot near {@code aim} for the entity: open air first when flying, then solid ground
     * within 16 blocks, and otherwise a small moss raft built at the surface.
     */
    public static Vec3 safeSpot(ServerLevel level, Entity entity, Vec3 aim, boolean flying) {
        // When flying, it tries 9 heights from 0 to 32 in steps of 4. At each height it tries the
        // centre and then offsets of 8 and 16 along each axis, and takes the first clear box.
        if (flying) {
            for (int height = 0; height <= 32; height += 4) {
                for (int[] offset : AIR_SIDES) {
                    Vec3 at = aim.add(offset[0], height, offset[1]);
                    // Skips points whose box would reach within 2 blocks of the build limit.
                    if (at.y > level.getMaxBuildHeight() - entity.getBbHeight() - 2.0f) {
                        continue;
                    }
                    if (openAir(level, entity, at)) {
                        return at;
                    }
                }
            }
        }

        // It tests rings of growing Chebyshev distance from 0 to 16, so nearer columns always win.
        // Example: distance 1 tests the 8 cells around the centre, and distance 2 tests the next
        // 16.
        BlockPos column = BlockPos.containing(aim);
        for (int distance = 0; distance <= 16; distance++) {
            for (int dx = -distance; dx <= distance; dx++) {
                for (int dz = -distance; dz <= distance; dz++) {
                    // The loop covers the whole square but keeps only its outer ring, since inner
                    // cells were tested at smaller distances.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != distance) {
                        continue;
                    }
                    int x = column.getX() + dx;
                    int z = column.getZ() + dz;
                    Vec3 at = new Vec3(x + 0.5, surface(level, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z + 0.5);
                    if (canStand(level, entity, at)) {
                        return at;
                    }
                }
            }
        }
        // If no standable column is found within 16 blocks, a raft is built at the aim column.
        return raft(level, column.getX(), column.getZ());
    }

    /** Horizontal offsets tried at each height when looking for open air. */
    private static final int[][] AIR_SIDES = {
            {0, 0}, {8, 0}, {-8, 0}, {0, 8}, {0, -8},
            {16, 0}, {-16, 0}, {0, 16}, {0, -16}
    };

    /**
     * Checks for open air: the entity's box grown by one block on every side must hold no
     * colliding blocks and no liquid.
     */
    private static boolean openAir(ServerLevel level, Entity entity, Vec3 at) {
        // Loads the chunk first so the collision check sees real blocks.
        level.getChunk(BlockPos.containing(at));
        AABB box = entity.getDimensions(entity.getPose()).makeBoundingBox(at).inflate(1.0);
        return level.noCollision(box) && !level.containsAnyLiquid(box);
    }

    /**
     * Checks standing room: a valid height range, a free box, no crossing or hazard nearby, and
     * solid or watery ground below.
     */
    private static boolean canStand(ServerLevel level, Entity entity, Vec3 at) {
        if (at.y <= level.getMinBuildHeight() + 1
                || at.y > level.getMaxBuildHeight() - entity.getBbHeight() - 1.0f) {
            return false;
        }
        AABB box = entity.getDimensions(entity.getPose()).makeBoundingBox(at);
        if (!level.noCollision(entity, box)) {
            return false;
        }
        // Not next to a portal, whirlpool or mist gate, which would send the entity on again.
        if (BlockPos.betweenClosedStream(box.inflate(0.0, 1.0, 0.0))
                .anyMatch(pos -> isWayAcross(level.getBlockState(pos)))) {
            return false;
        }
        // No harmful blocks or lava inside the entity's box.
        if (BlockPos.betweenClosedStream(box)
                .anyMatch(pos -> hurts(level.getBlockState(pos)) || level.getFluidState(pos).is(FluidTags.LAVA))) {
            return false;
        }
        // The block under the landing point decides the ground check.
        BlockPos below = BlockPos.containing(at).below();
        BlockState ground = level.getBlockState(below);
        // Water below counts as a place to stay even though it is not solid.
        if (level.getFluidState(below).is(FluidTags.WATER)) {
            return true;
        }
        // Otherwise the ground needs a sturdy top face and must be neither a hazard nor lava.
        return ground.isFaceSturdy(level, below, Direction.UP)
                && !hurts(ground)
                && !level.getFluidState(below).is(FluidTags.LAVA);
    }

    /**
     * Blocks that would send an entity on to another dimension.
     */
    private static boolean isWayAcross(BlockState state) {
        return state.is(ModBlocks.ALGAE_WHIRLPOOL.get())
                || state.is(ModBlocks.MIST_GATE.get())
                || state.is(ModBlocks.ALGAE_PORTAL.get());
    }

    /**
     * Blocks that damage or trap an entity standing in or on them.
     */
    private static boolean hurts(BlockState state) {
        return state.is(BlockTags.FIRE) || state.is(BlockTags.CAMPFIRES)
                || state.is(Blocks.MAGMA_BLOCK) || state.is(Blocks.CACTUS)
                || state.is(Blocks.SWEET_BERRY_BUSH) || state.is(Blocks.POWDER_SNOW)
                || state.is(Blocks.WITHER_ROSE) || state.is(Blocks.POINTED_DRIPSTONE)
                || state.is(Blocks.LAVA);
    }

    /** Builds a 3x3 moss platform at the surface and clears the space above it. */
    private static Vec3 raft(ServerLevel level, int x, int z) {
        // The raft height is clamped so that the moss layer and the two cleared blocks above it
        // stay within build limits.
        int y = Mth.clamp(surface(level, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z),
                level.getMinBuildHeight() + 2, level.getMaxBuildHeight() - 4);
        BlockState moss = ModBlocks.ALGAE_MOSS_BLOCK.get().defaultBlockState();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                level.setBlockAndUpdate(new BlockPos(x + dx, y - 1, z + dz), moss);
                for (int up = 0; up <= 2; up++) {
                    level.setBlockAndUpdate(new BlockPos(x + dx, y + up, z + dz), Blocks.AIR.defaultBlockState());
                }
            }
        }
        return new Vec3(x + 0.5, y, z + 0.5);
    }

    private static int surface(ServerLevel level, Heightmap.Types type, int x, int z) {
        // Loads the chunk column before reading the heightmap, so the height comes from loaded
        // terrain.
        level.getChunk(x >> 4, z >> 4);
        return level.getHeight(type, x, z);
    }

    /** Builds a new mist gate at the given column, turned to face the heading. */
    private static BlockPos newHoop(ServerLevel level, BlockPos near, Vec3 heading) {
        // Keeps the gate 8 blocks from either build limit.
        int y = Mth.clamp(near.getY(), level.getMinBuildHeight() + 8, level.getMaxBuildHeight() - 8);
        BlockPos hole = new BlockPos(near.getX(), y, near.getZ());
        // The gate's axis is chosen across the dominant horizontal direction of travel. Example:
        // heading (0.9, 0, 0.1) gives axis Z.
        Direction.Axis axis = Math.abs(heading.x) > Math.abs(heading.z) ? Direction.Axis.Z : Direction.Axis.X;
        MistRingFeature.build(level, hole, axis);
        return hole;
    }

    /**
     * Horizontal unit heading taken from motion, falling back to the look direction. When both are
     * nearly zero, it falls back to +X.
     */
    private static Vec3 heading(Entity mount) {
        Vec3 move = new Vec3(mount.getDeltaMovement().x, 0.0, mount.getDeltaMovement().z);
        if (move.lengthSqr() < 1.0E-4) {
            move = new Vec3(mount.getLookAngle().x, 0.0, mount.getLookAngle().z);
        }
        // The 1e-4 threshold on squared length avoids normalising a near-zero vector.
        return move.lengthSqr() < 1.0E-4 ? new Vec3(1.0, 0.0, 0.0) : move.normalize();
    }

    private static void arrivalSound(Entity entity) {
        entity.level().playSound(null, entity.blockPosition(), SoundEvents.CONDUIT_ACTIVATE,
                SoundSource.PLAYERS, 0.8f, 1.2f);
    }

    /**
     * Counts down each queued remount once per server tick and seats the rider when its count
     * reaches zero. With a delay of 3, the rider is seated on the third tick.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (REMOUNTS.isEmpty()) {
            return;
        }
        Iterator<Remount> queued = REMOUNTS.iterator();
        while (queued.hasNext()) {
            Remount remount = queued.next();
            // The entry is removed through the iterator before remounting, so it runs at most
            // once.
            if (--remount.ticks()[0] <= 0) {
                queued.remove();
                remount(remount.rider(), remount.mount());
            }
        }
    }

    private static void remount(Entity rider, Entity mount) {
        // The remount is dropped if either entity is dead or they ended up in different levels.
        if (!rider.isAlive() || !mount.isAlive() || rider.level() != mount.level()) {
            return;
        }
        rider.resetFallDistance();
        rider.startRiding(mount, true);
    }

    /**
     * The ticks field holds a single remaining-tick counter.
     */
    private record Remount(Entity rider, Entity mount, int[] ticks) {}
}
