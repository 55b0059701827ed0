package net.lorrotix.berksheeplesson.block;

import com.mojang.serialization.MapCodec;

import net.lorrotix.berksheeplesson.block.entity.ModBlockEntities;
import net.lorrotix.berksheeplesson.block.entity.SheepHolderBlockEntity;
import net.lorrotix.berksheeplesson.block.entity.SheepLauncherBlockEntity;
import net.lorrotix.berksheeplesson.carry.CarryHandler;
import net.lorrotix.berksheeplesson.race.RaceSounds;
import net.lorrotix.berksheeplesson.race.RaceTools;
import net.lorrotix.berksheeplesson.race.Races;
import net.lorrotix.berksheeplesson.util.Interactions;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * The sheep-launcher machine.
 *
 * Its geometry is defined in a machine frame (SOUTH = the crank side) and turned into place by
 * [LauncherMount] according to the MOUNT face and the SPIN quarter-turns.
 *
 * Interaction (BlockEntity-driven):
 *   - right-click while carrying a sheep: load it into the launcher
 *   - right-click with ammo: load one round
 *   - sneak-right-click: take the loaded round back out, or else the loaded sheep (empty hand)
 *   - right-click the SOUTH crank face: crank gear D
 *   - right-click the NORTH face: wind gear S, its direction picked by the hit height
 *   - right-click anywhere else: turn gear A, its direction picked by the player's side
 *
 * A rising redstone signal aims at a race sheep (when armed and tensioned) and fires.
 */
public class SheepLauncherBlock extends BaseEntityBlock {
    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return blockCodec;
    }

    /**
     * The codec ignores the decoded properties and always yields this instance.
     */
    private final MapCodec<? extends BaseEntityBlock> blockCodec = simpleCodec(p -> this);

    // ---- Crank hit zone (machine-local px) -------------------------

    private static final double CRANK_FACE_MIN = 2.0;
    /**
     * Crank bounds in pixels of the 16 px face, leaving a 2 px border.
     */
    private static final double CRANK_FACE_MAX = 14.0;
    /**
     * Splits the NORTH face into upper and lower halves for gear S.
     */
    private static final double CRANK_FACE_MID = 8.0;

    /** Outline shape in the machine frame (UP mount, spin 0). */
    private static final VoxelShape SHAPE = Shapes.or(
            // Main body (cube)
            Block.box(0, 0, 0, 16, 16, 16),
            Block.box(-8, -0, 4, 24, 21, 12),
            Block.box(0, 16, 0, 16, 31, 16),
            Block.box(-10, 23, 4, 26, 31, 12),
            // Crank stub on the SOUTH side
            Block.box(5, 2, 16, 11, 14, 20)
    );

    // ---- Properties ------------------------------------------------

    public static final net.minecraft.world.level.block.state.properties.DirectionProperty MOUNT =
            net.minecraft.world.level.block.state.properties.DirectionProperty.create(
                    "mount", Direction.values());

    /** Crank-station rotation around the mount axis, 0-3 quarter-turns (see LauncherMount). */
    public static final net.minecraft.world.level.block.state.properties.IntegerProperty SPIN =
            net.minecraft.world.level.block.state.properties.IntegerProperty.create("spin", 0, 3);

    /**
     * UP with spin 0 is the frame turn() returns unchanged.
     */
    public SheepLauncherBlock(BlockBehaviour.Properties props) {
        super(props);
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(MOUNT, Direction.UP)
                .setValue(SPIN, 0));
    }

    // Collision shape in the machine frame
    private static final VoxelShape COLLISION = Shapes.or(
            Block.box(0, 0, 0, 16, 16, 16),
            Block.box(-8, 0, 4, 24, 16, 12)
    );

    /**
     * Shapes precomputed per mount and spin; with the default mount (UP, spin 0) the geometry is
     * the machine frame as is.
     */
    private static final java.util.Map<Direction, VoxelShape[]> SHAPES = turnedShapes();
    /**
     * Must stay below SHAPE and COLLISION: static initialisers run in textual order, so moving
     * either map above them would pass null into turn(). Each map holds 6 mounts times 4 spins,
     * built once.
     */
    private static final java.util.Map<Direction, VoxelShape[]> COLLISIONS = turnedCollisions();

    private static java.util.Map<Direction, VoxelShape[]> turnedCollisions() {
        java.util.Map<Direction, VoxelShape[]> m = new java.util.EnumMap<>(Direction.class);
        for (Direction mount : Direction.values()) {
            VoxelShape[] shapes = new VoxelShape[4];
            for (int spin = 0; spin < 4; spin++) shapes[spin] = turn(mount, spin, COLLISION);
            m.put(mount, shapes);
        }
        return m;
    }

    private static java.util.Map<Direction, VoxelShape[]> turnedShapes() {
        java.util.Map<Direction, VoxelShape[]> m = new java.util.EnumMap<>(Direction.class);
        for (Direction f : Direction.values()) {
            VoxelShape[] row = new VoxelShape[4];
            for (int spin = 0; spin < 4; spin++) row[spin] = turn(f, spin, SHAPE);
            m.put(f, row);
        }
        return m;
    }

    /**
     * Turns a machine-frame shape into the mount/spin frame that [LauncherMount#toWorld]
     * produces, by transforming the corners of each box.
     */
    private static VoxelShape turn(Direction mount, int spin, VoxelShape machine) {
        if (mount == Direction.UP && spin == 0) return machine; // identity: keep exact geometry
        // One-element array because the lambda can only capture effectively final locals.
        final VoxelShape[] acc = {Shapes.empty()};
        machine.forAllBoxes((minX, minY, minZ, maxX, maxY, maxZ) -> {
            // forAllBoxes yields block units (0..1), so subtracting 0.5 turns about the block
            // centre. For example, the arm box at -8..24 px is -0.5..1.5 units, which becomes
            // -1..1 before turning.
            Vec3 a = LauncherMount.toWorld(mount, spin, new Vec3(minX - 0.5, minY - 0.5, minZ - 0.5));
            Vec3 b = LauncherMount.toWorld(mount, spin, new Vec3(maxX - 0.5, maxY - 0.5, maxZ - 0.5));
            // Taking min and max per axis keeps the box valid when the turn swaps which corner is
            // lower. Quarter-turns keep boxes axis-aligned, so the result is exact.
            acc[0] = Shapes.or(acc[0], Shapes.box(
                    Math.min(a.x, b.x) + 0.5, Math.min(a.y, b.y) + 0.5, Math.min(a.z, b.z) + 0.5,
                    Math.max(a.x, b.x) + 0.5, Math.max(a.y, b.y) + 0.5, Math.max(a.z, b.z) + 0.5));
        });
        return acc[0];
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // States without the properties fall back to the unturned frame.
        Direction mount = state.hasProperty(MOUNT) ? state.getValue(MOUNT) : Direction.UP;
        int spin = state.hasProperty(SPIN) ? state.getValue(SPIN) : 0;
        // SPIN's range 0..3 matches the four entries in each row.
        return SHAPES.get(mount)[spin];
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        Direction mount = state.hasProperty(MOUNT) ? state.getValue(MOUNT) : Direction.UP;
        int spin = state.hasProperty(SPIN) ? state.getValue(SPIN) : 0;
        return COLLISIONS.get(mount)[spin];
    }

    // Redstone wire connects from every side
    @Override
    public boolean canConnectRedstone(BlockState state, BlockGetter level, BlockPos pos, Direction dir) {
        return true;
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // Drawn by the block entity renderer.
        return RenderShape.INVISIBLE;
    }

    // ---- Placement: mount on the clicked face, spin the crank toward the placer --

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The clicked face becomes the mount; clicking a block's top gives UP, the unturned frame.
        Direction mount = ctx.getClickedFace();
        return this.defaultBlockState().setValue(MOUNT, mount)
                .setValue(SPIN, spinTowards(mount, ctx));
    }

    /** The crank-station (0-3) whose side is closest to the placer, so the crank faces you. */
    private static int spinTowards(Direction mount, BlockPlaceContext ctx) {
        var player = ctx.getPlayer();
        // With no placing player, the spin falls back to 0.
        if (player == null) return 0;
        Vec3 toPlayer = player.position().subtract(Vec3.atCenterOf(ctx.getClickedPos()));
        // A player at the exact block centre gives a zero vector, which has no direction to
        // normalize.
        if (toPlayer.lengthSqr() < 1.0e-6) return 0;
        Vec3 wanted = toPlayer.normalize();
        int best = 0;
        // -Double.MAX_VALUE is the most negative double, unlike MIN_VALUE, so the first spin
        // always wins a comparison.
        double bestDot = -Double.MAX_VALUE;
        for (int s = 0; s < 4; s++) {
            // Takes the machine's SOUTH (crank) normal in world space for each spin and keeps the
            // one pointing most toward the player. On ties the strict > keeps the lowest spin.
            Vec3 side = LauncherMount.toWorld(mount, s, Vec3.atLowerCornerOf(Direction.SOUTH.getNormal()));
            double dot = side.dot(wanted);
            if (dot > bestDot) {
                bestDot = dot;
                best = s;
            }
        }
        return best;
    }

    @Override
    public BlockState rotate(BlockState state, net.minecraft.world.level.block.Rotation rotation) {
        Direction mount = state.getValue(MOUNT);
        // A y-rotation turns the mount (an up or down mount stays) and the spin with it.
        int quarters = switch (rotation) { case CLOCKWISE_90 -> 1; case CLOCKWISE_180 -> 2; case COUNTERCLOCKWISE_90 -> 3; default -> 0; };
        // A spin step turns the machine anticlockwise seen from above, except on a downward
        // mount, which flips it; so the spin steps against the world y-rotation elsewhere.
        if (mount != Direction.DOWN) quarters = -quarters;
        // floorMod keeps the spin in 0..3 when quarters is negative, so spin 0 on an UP mount
        // turned clockwise gives 3.
        return state.setValue(MOUNT, rotation.rotate(mount)).setValue(SPIN, Math.floorMod(state.getValue(SPIN) + quarters, 4));
    }

    @Override
    public BlockState mirror(BlockState state, net.minecraft.world.level.block.Mirror mirror) {
        // The mount is mirrored, and the spin is picked so the crank faces its mirrored side.
        Direction mount = mirror.mirror(state.getValue(MOUNT));
        Direction crank = mirror.mirror(LauncherMount.turn(state.getValue(MOUNT), state.getValue(SPIN), Direction.SOUTH));
        int spin = state.getValue(SPIN);
        for (int s = 3; s >= 0; s--) if (LauncherMount.turn(mount, s, Direction.SOUTH) == crank) spin = s;
        return state.setValue(MOUNT, mount).setValue(SPIN, spin);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(MOUNT, SPIN);
    }

    @Override
    protected net.minecraft.world.ItemInteractionResult useItemOn(
            net.minecraft.world.item.ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, net.minecraft.world.InteractionHand hand, BlockHitResult hit) {
        return Interactions.item(useOld(state, level, pos, player, hand, hit));
    }

    private InteractionResult useOld(BlockState state, Level level, BlockPos pos, Player player,
            net.minecraft.world.InteractionHand hand, BlockHitResult hit) {
        // Items for which passesThrough holds skip every launcher action.
        if (RaceTools.passesThrough(player.getItemInHand(hand))) return InteractionResult.PASS;
        if (!(level.getBlockEntity(pos) instanceof SheepLauncherBlockEntity be)) return InteractionResult.PASS;
        // The client only reports success; all state changes happen on the server.
        if (level.isClientSide) return InteractionResult.SUCCESS;

        // The ownership check comes before any change, so a refused player alters nothing.
        if (level instanceof ServerLevel sl && !Races.mayWork(sl, pos, player.getUUID())) {
            player.displayClientMessage(Component.translatable("message.berksheepmod.race.not_yours"), true);
            return InteractionResult.CONSUME;
        }

        // A carried sheep loads the launcher, sneaking or not.
        if (CarryHandler.isCarrying(player)) return load(level, pos, player, be);

        // Ammo in hand loads a round; sneaking unloads the round first, then the sheep.
        LauncherAmmo ammo = LauncherAmmo.of(player.getItemInHand(hand));
        // Ammo is checked before sneaking, so sneaking with ammo in hand still loads it.
        if (ammo != null) return loadAmmo(level, pos, player, hand, be, ammo);
        if (player.isShiftKeyDown()) {
            // The round comes out before the sheep; the sheep comes out only once the launcher
            // holds no ammo.
            if (!be.ammo().isEmpty()) return unloadAmmo(level, pos, player, be);
            return unload(level, pos, player, be); // sneak-right-click with empty hand
        }

        // The SOUTH crank face works gear D, the NORTH face winds gear S; anywhere else turns gear A.
        Direction mount = state.getValue(MOUNT);
        int spin = state.getValue(SPIN);
        // A hit on the SOUTH or NORTH face that misses the crank area turns gear A instead.
        if (onCrankFace(hit, pos, mount, spin, Direction.SOUTH)) {
            be.crankGearD();
            click(level, pos, true);
            return InteractionResult.CONSUME;
        }
        if (onCrankFace(hit, pos, mount, spin, Direction.NORTH)) {
            return crankGearS(level, pos, player, be, hit);
        }
        // Gear A turns one way or the other depending on the player's side of the machine.
        int direction = gearADirection(player, pos, be);
        // The boolean from crankGearA picks the click sound.
        if (be.crankGearA(direction)) click(level, pos, true);
        else click(level, pos, false);
        return InteractionResult.CONSUME;
    }

    /** Loads one round from the held stack; a full launcher refuses it. */
    private InteractionResult loadAmmo(Level level, BlockPos pos, Player player,
                                       net.minecraft.world.InteractionHand hand,
                                       SheepLauncherBlockEntity be, LauncherAmmo ammo) {
        if (!be.loadAmmo(player.getItemInHand(hand))) {
            player.displayClientMessage(Component.translatable("message.berksheepmod.launcher_full"), true);
            click(level, pos, false);
            return InteractionResult.CONSUME;
        }
        // The stack shrinks only after the block entity accepts the round, so a refused load
        // leaves it whole.
        player.getItemInHand(hand).shrink(1);
        click(level, pos, true);
        player.displayClientMessage(Component.translatable("message.berksheepmod.launcher_ammo",
                ammo.display()), true);
        return InteractionResult.CONSUME;
    }

    /** Sneak-right-click: the loaded round goes back into the inventory, or drops if it's full. */
    private InteractionResult unloadAmmo(Level level, BlockPos pos, Player player,
                                         SheepLauncherBlockEntity be) {
        net.minecraft.world.item.ItemStack taken = be.takeAmmo();
        if (taken.isEmpty()) return InteractionResult.CONSUME;
        // If the inventory can't take the round, it drops at the player.
        if (!player.getInventory().add(taken)) player.drop(taken, false);
        click(level, pos, true);
        return InteractionResult.CONSUME;
    }

    // ---- Loading arm ----------------------------------------------

    private static InteractionResult load(Level level, BlockPos pos, Player player, SheepLauncherBlockEntity be) {
        // An already loaded launcher leaves the carried sheep with the player.
        if (be.isLoaded()) return InteractionResult.CONSUME;
        Entity held = CarryHandler.takeCarried(player);
        if (held == null) return InteractionResult.PASS;
        if (!be.load(held)) {
            CarryHandler.giveCarried(player, held); // launcher refused it; hand it back
            return InteractionResult.CONSUME;
        }
        thump(level, pos);
        player.displayClientMessage(net.minecraft.network.chat.Component.translatable("message.berksheepmod.launcher_loaded"), true);
        return InteractionResult.CONSUME;
    }

    private static InteractionResult unload(Level level, BlockPos pos, Player player, SheepLauncherBlockEntity be) {
        // The main hand must be empty even when the off hand clicked.
        if (!be.isLoaded() || !player.getMainHandItem().isEmpty()) return InteractionResult.PASS;
        Entity pod = be.takeLoaded();
        if (pod == null) return InteractionResult.PASS;
        if (!CarryHandler.giveCarried(player, pod)) {
            be.load(pod); // the player couldn't take it; put it back
            return InteractionResult.CONSUME;
        }
        thump(level, pos);
        return InteractionResult.CONSUME;
    }

    // ---- Cranking --------------------------------------------------

    /**
     * The NORTH face: a hit on the upper half winds gear S one way, the lower half the other.
     * Each step that moves plays the wind sound and shows the new tension.
     */
    private static InteractionResult crankGearS(Level level, BlockPos pos, Player player,
                                                SheepLauncherBlockEntity be, BlockHitResult hit) {
        // localY is world height, not machine height, so on a sideways mount "upper half" means
        // upper in the world. A hit exactly at 8 px counts as upper: a hit at y + 0.6 is 9.6 px
        // and gives +1.
        int turn = localY(hit, pos) >= CRANK_FACE_MID ? 1 : -1;
        boolean clicked = be.crankGearS(turn);
        RaceSounds.wind(level, pos, turn > 0, be.tensionSteps(), SheepLauncherBlockEntity.LAUNCHER_SPEC.settings());
        if (clicked) player.displayClientMessage(Component.translatable(
                "message.berksheepmod.launcher_tension", be.tension()), true);
        return InteractionResult.CONSUME;
    }

    /** True when [hit] landed on the crank area of [face] of this machine. */
    private static boolean onCrankFace(BlockHitResult hit, BlockPos pos, Direction mount, int spin, Direction face) {
        if (hit.getDirection() != LauncherMount.turn(mount, spin, face)) return false;
        // Only the middle of the face (in the machine frame) counts.
        Vec3 local = hit.getLocation().subtract(pos.getX(), pos.getY(), pos.getZ());
        // Shift to the centre, undo the mount and spin, then shift back, so the bounds apply in
        // the machine frame whatever the mount.
        Vec3 machine = LauncherMount.toMachine(mount, spin, local.subtract(0.5, 0.5, 0.5)).add(0.5, 0.5, 0.5);
        // Only machine x and y are tested, because NORTH and SOUTH faces span x and y in the
        // machine frame. The middle of the face is 8 px, inside 2..14.
        double mx = machine.x * 16, my = machine.y * 16;
        return mx >= CRANK_FACE_MIN && mx <= CRANK_FACE_MAX && my >= CRANK_FACE_MIN && my <= CRANK_FACE_MAX;
    }

    /** The hit's height within the block, in pixels (world y). */
    private static double localY(BlockHitResult hit, BlockPos pos) {
        return (hit.getLocation().y - pos.getY()) * 16;
    }

    /**
     * Which way gear A turns: the player's offset from the block, projected on the turret's
     * horizontal axle, picks +1 or -1.
     */
    private static int gearADirection(Player player, BlockPos pos, SheepLauncherBlockEntity be) {
        double yaw = Math.toRadians(be.turretYawDegrees());
        // The axle is perpendicular to the yaw heading; yaw 0 gives the axle (1, 0).
        double fx = Math.cos(yaw), fz = -Math.sin(yaw); // the turret's horizontal axle
        Vec3 toward = player.position().subtract(Vec3.atCenterOf(pos));
        double along = toward.x * fx + toward.z * fz;
        // A player exactly on the axle line gets -1.
        return along < 0 ? 1 : -1;
    }

    // ---- Redstone --------------------------------------------------

    @Override
    public void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbour, BlockPos neighbourPos, boolean movedByPiston) {
        super.neighborChanged(state, level, pos, neighbour, neighbourPos, movedByPiston);
        if (level.isClientSide) return;
        if (!(level.getBlockEntity(pos) instanceof SheepLauncherBlockEntity be)) return;
        // Powered through this block or the one above it.
        boolean powered = level.hasNeighborSignal(pos) || level.hasNeighborSignal(pos.above());
        // signalChanged decides whether this change acts. Aiming needs an armed, tensioned
        // launcher, but fire() is called either way.
        if (be.signalChanged(powered)) {
            // Aim at a race sheep, then fire.
            if (be.armed() && be.tension() > 0) {
                // The cast relies on the client-side return above.
                net.lorrotix.berksheeplesson.race.RaceSheep.aimForRace((ServerLevel) level, pos, be);
            }
            be.fire();
        }
    }

    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {
        super.onPlace(state, level, pos, old, moving);
        // Being placed while already powered is no rising edge; seed the detector from the world.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof SheepLauncherBlockEntity be) {
            // Sets the detector without firing, so a launcher placed next to power waits for the
            // next rising edge.
            be.settlePower(level.hasNeighborSignal(pos) || level.hasNeighborSignal(pos.above()));
        }
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // Runs only when the block really changes, not on a MOUNT or SPIN state change. It also
        // runs before super, while the block entity still exists.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof SheepLauncherBlockEntity be) {
            be.dropLoaded(); // a breaking machine doesn't swallow its cargo
            net.minecraft.world.item.ItemStack round = be.takeAmmo();
            // The round drops centred, one block above the base.
            if (!round.isEmpty()) net.minecraft.world.Containers.dropItemStack(
                    level, pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5, round);
        }
        super.onRemove(state, level, pos, newState, moving);
    }

    // ---- Audio (RaceSounds) ----------------------------------------

    /** One crank step — [RaceSounds#click]. */
    private static void click(Level level, BlockPos pos, boolean clicked) {
        RaceSounds.click(level, pos, clicked);
    }

    /** A sheep loaded or unloaded — [RaceSounds#sheepHandled]. */
    private static void thump(Level level, BlockPos pos) {
        RaceSounds.sheepHandled(level, pos);
    }

    // ---- Block entity + ticker -------------------------------------

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return ModBlockEntities.SHEEP_LAUNCHER.get().create(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        var launcher = ModBlockEntities.SHEEP_LAUNCHER.get();
        return level.isClientSide()
                ? createTickerHelper(type, launcher, (lvl, p, st, be) -> SheepLauncherBlockEntity.clientTick(lvl, p, st, be))
                : createTickerHelper(type, launcher, (lvl, p, st, be) -> SheepHolderBlockEntity.holdTick(lvl, p, st, be));
    }
}
