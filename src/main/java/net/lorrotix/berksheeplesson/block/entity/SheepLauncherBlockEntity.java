package net.lorrotix.berksheeplesson.block.entity;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.block.LauncherAmmo;
import net.lorrotix.berksheeplesson.block.LauncherMount;
import net.lorrotix.berksheeplesson.block.SheepLauncherBlock;
import net.lorrotix.berksheeplesson.carry.CarryAnchor;
import net.lorrotix.berksheeplesson.carry.ThrowPhysics;
import net.lorrotix.berksheeplesson.carry.ThrowSpec;
import net.lorrotix.berksheeplesson.race.RaceSounds;
import net.lorrotix.berksheeplesson.util.ModAdvancements;
import net.lorrotix.berksheeplesson.util.ModConfig;
import net.lorrotix.berksheeplesson.util.Stacks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The sheep launcher: a turret that throws a loaded sheep, or a loaded ammo item, along its
 * aimed direction.
 *
 * <h2>Controls</h2>
 * <ul>
 *   <li><b>D</b> — yaw. Each turn slews the turret {@link #GEAR_D_STEP_DEGREES}; eight turns
 *       sweep a full circle and wrap.</li>
 *   <li><b>A</b> — pitch, in steps of {@link #GEAR_A_STEP_DEGREES}, clamped to
 *       ±{@link #GEAR_A_MAX_STEPS} steps.</li>
 *   <li><b>S</b> — tension, 0..{@code LAUNCHER_SPEC.settings()} steps; slides the bucket and
 *       sets the throw height.</li>
 * </ul>
 */
public class SheepLauncherBlockEntity extends SheepHolderBlockEntity {

    // ── Gear D: the turret ─────────────────────────────────────────────────────
    /** How many positions gear D has; eight turns sweep a full circle. */
    public static final int GEAR_D_POSITIONS = 8;

    /** Degrees of turret slew per D turn (360 / 8, negative). */
    public static final float GEAR_D_STEP_DEGREES = -45.0F;

    /** Degrees the gear-D crank handle turns per turret turn (half the turret's rate). */
    public static final float CRANK_D_STEP_DEGREES = -22.5F;

    // ── Gear A: the pitch ──────────────────────────────────────────────────────
    /** Degrees of pitch per A step. */
    public static final int GEAR_A_STEP_DEGREES = 10;

    /** The pitch limit in either direction. */
    public static final int GEAR_A_LIMIT_DEGREES = 90;

    /** {@link #GEAR_A_LIMIT_DEGREES} expressed in steps of gear A. */
    public static final int GEAR_A_MAX_STEPS = GEAR_A_LIMIT_DEGREES / GEAR_A_STEP_DEGREES;

    /** The launcher's throw spec: tension steps, per-step tension and throw heights. */
    public static final ThrowSpec LAUNCHER_SPEC = new ThrowSpec(60, 10, 3.0f, 1.0);

    /** Bucket slide position in pixels at zero tension. */
    private static final double BUCKET_TOP_PX = 63.0;

    /** Bucket slide position in pixels at full tension. */
    private static final double BUCKET_BOTTOM_PX = 31.0;

    /** Height of the bucket floor above its slide position, in pixels. */
    private static final double BUCKET_FLOOR_PX = 1.0;

    // ── Pivot --------------------------------------------------------------------
    /** The turret pivot in model pixels. */
    public static final float TURRET_PIVOT_X = 8f;
    public static final float TURRET_PIVOT_Z = 8f;

    /** Gear-A pitch pivot Y in model pixels. */
    public static final float GEAR_A_PIVOT_Y = 27f;
    // -------------------------------------------------------------------------

    // ── Seated-entity transform stamp ──────────────────────────────────────────
    /** Stamped seated entity's pitch in degrees. */
    public static final String TILT_PITCH = "BerksheepTiltPitch";
    /** Stamped seated entity's yaw in degrees. */
    public static final String TILT_YAW = "BerksheepTiltYaw";
    /** Game-tick stamp of the seated transform. */
    public static final String TILT_TICK = "BerksheepTiltTick";

    /**
     * One model pixel in blocks.
     */
    private static final double PIXEL = 1.0 / 16.0;

    /** Fraction of the remaining gap the shown angles close each client tick. */
    private static final float DISPLAY_EASE = 0.3f;

    /** Gap below which a shown value snaps onto its target. */
    private static final float DISPLAY_SNAP = 0.0005f;

    /** The launcher's visual bounds as offsets from its block. */
    private static final AABB RENDER_BOX = new AABB(-2.5, -0.5, -2.5, 3.5, 4.75, 3.5);

    /** Whole gear-D turns; the turret yaw is this times {@link #GEAR_D_STEP_DEGREES}. */
    private int gearDTurns;

    // ── Fine turret slew ─────────────────────────────────────────────────────
    /** True when the turret uses the continuous {@link #fineTurns} bearing instead of
     *  {@link #gearDTurns}. Any D click clears it via {@link #setGearDPosition} /
     *  {@link #crankGearD}. */
    private boolean fineAim;

    /** The fine bearing in turret turns, same scale as {@link #gearDTurns}.
     *  Only meaningful while {@link #fineAim}. */
    private float fineTurns;

    // ── Parked aim ──────────────────────────────────────────────────────────────
    // Parking stashes the live aim (turret, pitch, tension, fine bearing);
    // unparking restores it. The stash is saved with the block entity.
    private boolean parked;
    /**
     * The stash is meaningful only while parked; it is saved under ParkedAim.
     */
    private int parkedTurns;
    private int parkedSteps;
    private int parkedTension;
    private boolean parkedFineAim;
    private float parkedFineTurns;

    /** Gear-A pitch in steps of {@link #GEAR_A_STEP_DEGREES}. */
    private int gearASteps;

    /** Gear S: tension setting, 0..{@code LAUNCHER_SPEC.settings()}. */
    private int tensionSteps;

    /**
     * Last redstone level seen, saved so edge detection survives reloads.
     */
    private boolean wasPowered;

    /**
     * Client-side eased display values; they are never saved.
     */
    private float turnsShown;
    private float prevTurnsShown;
    private float stepsShown;
    private float prevStepsShown;
    private float tensionShown;
    private float prevTensionShown;

    /** Whether the shown values have been seeded from the first loaded aim. */
    private boolean displaySettled;

    /**
     * Holds at most one item; EMPTY when unloaded.
     */
    private ItemStack ammo = ItemStack.EMPTY;

    public SheepLauncherBlockEntity(final BlockPos pos, final BlockState state) {
        super(ModBlockEntities.SHEEP_LAUNCHER.get(), pos, state);
    }

    /** One D turn forward; leaves fine aim. */
    public void crankGearD() {
        // Counts on from the last whole turn, not from the fine bearing.
        fineAim = false;
        gearDTurns++;
        markChangedAndSync();
    }

    /** One step of gear A. Returns whether the pitch actually moved. */
    public boolean crankGearA(final int direction) {
        // The limit is 90 / 10 = 9 steps either way.
        final int next = Mth.clamp(gearASteps + direction, -GEAR_A_MAX_STEPS, GEAR_A_MAX_STEPS);
        if (next == gearASteps) {
            return false;
        }

        gearASteps = next;
        markChangedAndSync();
        return true;
    }

    /** Whether a step of gear A in this direction would change the pitch. */
    public boolean canCrankGearA(final int direction) {
        return Mth.clamp(gearASteps + direction, -GEAR_A_MAX_STEPS, GEAR_A_MAX_STEPS) != gearASteps;
    }

    /** One step of gear S. Returns whether the tension moved. */
    public boolean crankGearS(final int direction) {
        final int next = Mth.clamp(tensionSteps + direction, 0, LAUNCHER_SPEC.settings());
        if (next == tensionSteps) {
            return false;
        }

        tensionSteps = next;
        markChangedAndSync();
        return true;
    }

    /** Sets the tension, clamped to the spec's settings; syncs only on a change. */
    public void setTensionSteps(final int steps) {
        final int next = Mth.clamp(steps, 0, LAUNCHER_SPEC.settings());
        if (next == tensionSteps) {
            return;
        }
        tensionSteps = next;
        markChangedAndSync();
    }

    /**
     * Turns gear D forwards to the given click position and leaves fine aim.
     * A no-op when already there and not fine-aimed.
     */
    public void setGearDPosition(final int position) {
        // floorMod maps negative positions into range, so -1 becomes 7.
        final int target = Math.floorMod(position, GEAR_D_POSITIONS);
        final int current = Math.floorMod(gearDTurns, GEAR_D_POSITIONS);
        // Always 0..7, so gear D only ever turns forwards and gearDTurns keeps growing rather than
        // wrapping. Example: current 6, target 1 gives 3 forward turns.
        final int forwards = Math.floorMod(target - current, GEAR_D_POSITIONS);
        // A fine-aimed turret is not on a click position, so a click to the "current" one still applies.
        if (forwards == 0 && !fineAim) {
            return;
        }
        fineAim = false;
        gearDTurns += forwards;
        markChangedAndSync();
    }

    /**
     * Aims the turret at a continuous yaw in degrees, choosing the turn count nearest the
     * current {@link #gearDTurns}. A no-op once aligned.
     */
    public void setFineYaw(final double degrees) {
        // The step is negative, so yaw -90° is +2 turns.
        final float wanted = (float) (degrees / GEAR_D_STEP_DEGREES);
        // Picks the turn count within half a circle of gearDTurns, so the eased display never
        // spins the long way. Example: gearDTurns 9, yaw -90° gives wanted 2; (9 - 2) / 8 = 0.875
        // rounds to 1, so turns = 2 + 8 = 10.
        final float turns = wanted + Math.round((gearDTurns - wanted) / (float) GEAR_D_POSITIONS) * GEAR_D_POSITIONS;
        // The tolerance keeps float noise from re-syncing a bearing that is already set.
        if (fineAim && Math.abs(turns - fineTurns) < 1e-4f) {
            return;
        }
        fineAim = true;
        fineTurns = turns;
        markChangedAndSync();
    }

    /** True while the turret uses a fine bearing. */
    public boolean fineAim() {
        return fineAim;
    }

    /** The turret bearing in turns: the fine bearing when fine-aimed, else the whole turns. */
    private float aimTurns() {
        return fineAim ? fineTurns : gearDTurns;
    }

    // ── Parked aim ───────────────────────────────────────────────────────────────

    /** Stashes the live aim; does nothing while already parked. */
    public void parkAim() {
        if (parked) {
            return;
        }
        parked = true;
        parkedTurns = gearDTurns;
        parkedSteps = gearASteps;
        parkedTension = tensionSteps;
        parkedFineAim = fineAim;
        parkedFineTurns = fineTurns;
        markChangedAndSync();
    }

    /** Restores the stashed aim and clears the park. Returns false when nothing was parked. */
    public boolean unparkAim() {
        if (!parked) {
            return false;
        }
        gearDTurns = parkedTurns;
        // The stash is loaded from NBT without clamping, so the limits are applied here on
        // restore.
        gearASteps = Mth.clamp(parkedSteps, -GEAR_A_MAX_STEPS, GEAR_A_MAX_STEPS);
        tensionSteps = Mth.clamp(parkedTension, 0, LAUNCHER_SPEC.settings());
        fineAim = parkedFineAim;
        fineTurns = parkedFineTurns;
        parked = false;
        markChangedAndSync();
        return true;
    }

    /** Sets the gear-A steps, clamped to the pitch limit; syncs only on a change. */
    public void setGearASteps(final int steps) {
        final int next = Mth.clamp(steps, -GEAR_A_MAX_STEPS, GEAR_A_MAX_STEPS);
        if (next == gearASteps) {
            return;
        }
        gearASteps = next;
        markChangedAndSync();
    }

    /** Current gear-A steps. */
    public int gearASteps() {
        return gearASteps;
    }

    /** The launch axis for a given turret turn count and gear-A steps, without changing state. */
    public Vec3 aimFor(final int turns, final int steps) {
        return aimForYaw(turns * GEAR_D_STEP_DEGREES, steps);
    }

    /** The launch axis for a continuous turret yaw and gear-A steps, without changing state. */
    public Vec3 aimForYaw(final double yawDegrees, final int steps) {
        return LauncherMount.toWorld(this.mount(), this.spin(), directionFor(steps * GEAR_A_STEP_DEGREES, yawDegrees));
    }

    /** The bucket position for a given turret turn count, gear-A steps and tension steps. */
    public Vec3 muzzleFor(final int turns, final int steps, final int wind) {
        return muzzleForYaw(turns * GEAR_D_STEP_DEGREES, steps, wind);
    }

    /** {@link #muzzleFor} at a continuous turret yaw. */
    public Vec3 muzzleForYaw(final double yawDegrees, final int steps, final int wind) {
        // max(1, …) keeps a zero-setting spec from dividing by zero; the same guard appears in
        // tensionFraction and shownTensionFraction.
        return bucketPos(aimForYaw(yawDegrees, steps), (double) wind / Math.max(1, LAUNCHER_SPEC.settings()));
    }

    /** Current gear-D click position: {@code 0..GEAR_D_POSITIONS - 1}. */
    public int gearDPosition() {
        return Math.floorMod(gearDTurns, GEAR_D_POSITIONS);
    }

    /** Current gear-A pitch in degrees. */
    public int gearAPitchDegrees() {
        return gearASteps * Math.abs(GEAR_A_STEP_DEGREES);
    }

    /** Current gear-S position in steps. */
    public int tensionSteps() {
        return tensionSteps;
    }

    /** Current tension: steps times the spec's per-step tension. */
    public int tension() {
        return tensionSteps * LAUNCHER_SPEC.step();
    }

    /** Tensioned fraction in [0, 1]. */
    private double tensionFraction() {
        return (double) tensionSteps / Math.max(1, LAUNCHER_SPEC.settings());
    }

    /** The turret's yaw in degrees. */
    public float turretYawDegrees() {
        return aimTurns() * GEAR_D_STEP_DEGREES;
    }

    /** The loaded ammo stack. */
    public ItemStack ammo() {
        return ammo;
    }

    /** The recognised ammo kind, or null when there is none. */
    @Nullable
    public LauncherAmmo ammoKind() {
        return LauncherAmmo.of(ammo);
    }

    /** Whether the launcher holds a sheep or ammo. */
    public boolean armed() {
        return isLoaded() || !ammo.isEmpty();
    }

    /**
     * Load one recognised ammo item from a stack into the machine.
     */
    public boolean loadAmmo(final ItemStack stack) {
        // A sheep and ammo are never loaded together through this path.
        if (isLoaded() || !ammo.isEmpty()) {
            return false;
        }

        final LauncherAmmo kind = LauncherAmmo.of(stack);
        if (kind == null) {
            return false;
        }

        // Holds a one-item copy; the caller's stack is not shrunk here.
        ammo = stack.copyWithCount(1);
        markChangedAndSync();
        return true;
    }

    /** Pulls the loaded ammo back out. */
    public ItemStack takeAmmo() {
        if (ammo.isEmpty()) {
            return ItemStack.EMPTY;
        }

        // Hands back the held stack itself, not a copy.
        final ItemStack was = ammo;
        ammo = ItemStack.EMPTY;
        markChangedAndSync();
        return was;
    }

    /** Launch speed for a tension, scaled by the configured launcher strength. */
    public static double speedFor(final int tension) {
        return ThrowPhysics.speedForHeight(
                LAUNCHER_SPEC.heightFor(tension) * ModConfig.launcherStrength()
        );
    }

    /** The launch axis in world space. */
    public Vec3 launchDirection() {
        return LauncherMount.toWorld(this.mount(), this.spin(), directionFor(gearAPitchDegrees(), turretYawDegrees()));
    }

    /** The mount face, or UP when the state has no mount property. */
    public Direction mount() {
        final BlockState state = this.getBlockState();
        return state.hasProperty(SheepLauncherBlock.MOUNT) ? state.getValue(SheepLauncherBlock.MOUNT)
                : Direction.UP;
    }

    /** The spin about the mount axis, or 0 when the state has no spin property. */
    public int spin() {
        final BlockState state = this.getBlockState();
        return state.hasProperty(SheepLauncherBlock.SPIN)
                ? state.getValue(SheepLauncherBlock.SPIN)
                : 0;
    }

    /** The eased launch axis for rendering. */
    public Vec3 shownDirection(final float partialTick) {
        return LauncherMount.toWorld(this.mount(), this.spin(),
                directionFor(gearAPitch(partialTick), turretYaw(partialTick)));
    }

    /** The local launch axis for a pitch from vertical and a yaw, both in degrees. */
    private static Vec3 directionFor(final double pitchDegrees, final double yawDegrees) {
        final double pitch = Math.toRadians(pitchDegrees);
        final double yaw = Math.toRadians(yawDegrees);
        final double sinPitch = Math.sin(pitch);
        // Pitch is measured from vertical. Pitch 0 gives (0, 1, 0); pitch 90 with yaw 0 gives (0,
        // 0, 1); pitch 90 with yaw -90 gives (-1, 0, 0).
        return new Vec3(sinPitch * Math.sin(yaw), Math.cos(pitch), sinPitch * Math.cos(yaw));
    }

    /** Distance in blocks from the gear-A pivot to the bucket floor along the launch axis. */
    private static double bucketReach(final double tensionFraction) {
        final double floor = Mth.lerp(tensionFraction, BUCKET_TOP_PX, BUCKET_BOTTOM_PX);
        // Zero tension gives (63 + 1 - 27) / 16 = 2.3125 blocks; full tension gives (31 + 1 - 27)
        // / 16 = 0.3125, so winding pulls the bucket in toward the pivot.
        return (floor + BUCKET_FLOOR_PX - GEAR_A_PIVOT_Y) * PIXEL;
    }

    public Vec3 muzzlePos() {
        return bucketPos();
    }

    public Vec3 shownBucketPos(final float partialTick) {
        return bucketPos(shownDirection(partialTick), shownTensionFraction(partialTick));
    }

    public double shownBucketReach(final float partialTick) {
        return bucketReach(shownTensionFraction(partialTick));
    }

    public Vec3 bucketPos() {
        return bucketPos(launchDirection(), tensionFraction());
    }

    private Vec3 bucketPos(final Vec3 direction, final double tensionFraction) {
        // The gear-A pivot, relative to the block centre before mounting.
        final Vec3 pivot = LauncherMount.toWorld(this.mount(), this.spin(), new Vec3(0.0, 1.1875, 0.0));
        return Vec3.atLowerCornerOf(this.getBlockPos()).add(0.5, 0.5, 0.5).add(pivot)
                .add(direction.scale(bucketReach(tensionFraction)));
    }

    @Override
    protected Vec3 seatPos() {
        return bucketPos();
    }

    @Override
    protected float seatYaw() {
        // Sign flipped from the turret yaw; clientTick seats with the same negation.
        return -turretYawDegrees();
    }

    public void settlePower(final boolean powered) {
        // Stores the level without edge detection, so a later signalChanged with the same level
        // reports no change.
        wasPowered = powered;
        setChanged();
    }

    /**
     * Fires with no known operator.
     */
    public boolean fire() {
        return fire(null);
    }

    /**
     * Fires the loaded sheep or ammo along {@link #launchDirection()} and resets the tension.
     * Without an operator the nearest player within 16 blocks is credited.
     */
    public boolean fire(@Nullable final Player operator) {
        // Firing happens on the server only; the client never fires.
        if (this.level == null || this.level.isClientSide()) {
            return false;
        }

        final int tension = this.tension();
        // With no tension nothing is taken and nothing is reset.
        if (tension == 0) {
            return false;
        }

        final Entity sheep = takeLoaded();
        final LauncherAmmo kind = this.ammoKind();
        // Ammo is taken only when it is recognised and no sheep goes first; otherwise it stays
        // loaded for the next shot.
        final ItemStack round = kind == null || sheep != null ? ItemStack.EMPTY : takeAmmo();
        final Vec3 direction = launchDirection();
        // Read before the tension reset below: bucketPos depends on the tension fraction, and
        // afterwards the bucket would sit at its zero-tension spot.
        final Vec3 muzzle = this.bucketPos();

        // Tension is spent even on a dry fire: the sheep and ammo are taken first, then the empty
        // check returns false with tension already zero.
        tensionSteps = 0;
        markChangedAndSync();

        if (sheep == null && kind == null) {
            return false;
        }

        final double speed = speedFor(tension);
        final Vec3 velocity = direction.scale(speed);
        final BlockPos at = this.getBlockPos();

        Player crew = operator;
        if (crew == null) {
            crew = this.level.getNearestPlayer(at.getX() + 0.5, at.getY() + 0.5, at.getZ() + 0.5, 16.0, false);
        }

        if (sheep != null) {
            CarryAnchor.release(sheep, velocity);
        }
        else {
            // kind is non-null here, since the early return covers the case where both sheep and
            // kind are null. A sheep takes precedence over ammo.
            final Entity shot = kind.spawn(
                    (ServerLevel) this.level,
                    this.getBlockPos(),
                    muzzle,
                    velocity,
                    round
            );

            // Tags the shot with the player credited for it.
            if (crew != null) {
                shot.addTag("berksheepmod_operator:" + crew.getUUID());
            }
        }
        // Uses the tension fired with, not the value that was just reset.
        RaceSounds.launcherFires(
                this.level, this.getBlockPos(), tension, LAUNCHER_SPEC.maxTension());
        if (crew instanceof ServerPlayer engineer) {
            ModAdvancements.award(engineer, "siege_engineer");
        }
        return true;
    }

    /** Records a redstone change; true only on the rising edge. */
    public boolean signalChanged(final boolean powered) {
        // A falling edge is still recorded but returns false; only a change to powered returns
        // true.
        if (powered == wasPowered) {
            return false;
        }

        wasPowered = powered;
        setChanged();
        return powered;
    }

    public static void clientTick(final Level level, final BlockPos pos, final BlockState state,
            final SheepLauncherBlockEntity launcher) {
        // Previous values are copied before easing so the partial-tick lerp spans exactly one
        // tick.
        launcher.prevTurnsShown = launcher.turnsShown;
        launcher.prevStepsShown = launcher.stepsShown;
        launcher.prevTensionShown = launcher.tensionShown;
        launcher.turnsShown = ease(launcher.turnsShown, launcher.aimTurns());
        launcher.stepsShown = ease(launcher.stepsShown, launcher.gearASteps);
        launcher.tensionShown = ease(launcher.tensionShown, launcher.tensionSteps);

        final int id = launcher.loadedSheepId();
        if (id < 0) {
            return;
        }

        final Entity sheep = level.getEntity(id);
        if (sheep == null || !sheep.isNoGravity()) {
            return;
        }

        // Keep the seated sheep on the shown bucket and stamp its tilt for the renderer.
        final Vec3 shownMuzzle = launcher.bucketPos(launcher.shownDirection(1f), launcher.shownTensionFraction(1f));
        // Negated the same way as seatYaw.
        launcher.seat(sheep, shownMuzzle, -launcher.turretYaw(1f));

        sheep.getPersistentData().putFloat(SheepLauncherBlockEntity.TILT_PITCH, launcher.gearAPitch(1f));
        sheep.getPersistentData().putFloat(SheepLauncherBlockEntity.TILT_YAW, launcher.turretYaw(1f));
        sheep.getPersistentData().putLong(SheepLauncherBlockEntity.TILT_TICK, level.getGameTime());
        // A seated sheep does not walk.
        if (sheep instanceof LivingEntity living) {
            living.walkAnimation.setSpeed(0.0f);
        }
    }

    private static float ease(final float shown, final float target) {
        final float gap = target - shown;
        // Each tick closes 30% of the gap. A 1-turn gap leaves 0.7, then 0.49, 0.343 and so on,
        // and snaps once under 0.0005.
        return Math.abs(gap) < DISPLAY_SNAP ? target : shown + gap * DISPLAY_EASE;
    }

    /** The eased turret yaw in degrees. */
    public float turretYaw(final float partialTick) {
        return Mth.lerp(partialTick, prevTurnsShown, turnsShown) * GEAR_D_STEP_DEGREES;
    }

    /** The eased gear-D crank handle angle in degrees. */
    public float crankDAngle(final float partialTick) {
        // The crank turns at half the turret rate: -22.5° per turn.
        return Mth.lerp(partialTick, prevTurnsShown, turnsShown) * CRANK_D_STEP_DEGREES;
    }

    /** The eased gear-A pitch in degrees. */
    public float gearAPitch(final float partialTick) {
        return Mth.lerp(partialTick, prevStepsShown, stepsShown) * GEAR_A_STEP_DEGREES;
    }

    /** The eased tension fraction. */
    public double shownTensionFraction(final float partialTick) {
        return Mth.lerp(partialTick, prevTensionShown, tensionShown) / Math.max(1, LAUNCHER_SPEC.settings());
    }

    /** The eased bucket slide position in pixels: top at zero tension, bottom at full. */
    public float bucketSlidePixels(final float partialTick) {
        return (float) Mth.lerp(shownTensionFraction(partialTick), BUCKET_TOP_PX, BUCKET_BOTTOM_PX);
    }

    public AABB getRenderBoundingBox() {
        // Unrotated mounts use the box as is; others rotate its two corners about the block centre.
        if (this.mount() == Direction.UP && this.spin() == 0) {
            return RENDER_BOX.move(this.getBlockPos());
        }

        // Corners are shifted by -0.5 so the rotation is about the block centre, then shifted back
        // by +0.5 below.
        final Vec3 a = LauncherMount.toWorld(this.mount(), this.spin(),
                new Vec3(RENDER_BOX.minX - 0.5, RENDER_BOX.minY - 0.5, RENDER_BOX.minZ - 0.5));
        final Vec3 b = LauncherMount.toWorld(this.mount(), this.spin(),
                new Vec3(RENDER_BOX.maxX - 0.5, RENDER_BOX.maxY - 0.5, RENDER_BOX.maxZ - 0.5));

        return new AABB(
                Math.min(a.x, b.x) + 0.5, Math.min(a.y, b.y) + 0.5, Math.min(a.z, b.z) + 0.5,
                Math.max(a.x, b.x) + 0.5, Math.max(a.y, b.y) + 0.5, Math.max(a.z, b.z) + 0.5
        ).move(this.getBlockPos());
    }

    @Override
    protected void saveAdditional(final CompoundTag tag, final HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        saveHolder(tag);
        tag.putInt("GearDTurns", gearDTurns);
        // Writes FineTurns only while fine-aimed; its absence means whole-turn aim.
        if (fineAim) {
            tag.putFloat("FineTurns", fineTurns);
        }
        if (parked) {
            // Absent means not parked.
            final CompoundTag stash = new CompoundTag();
            stash.putInt("GearDTurns", parkedTurns);
            stash.putInt("GearASteps", parkedSteps);
            stash.putInt("TensionSteps", parkedTension);
            if (parkedFineAim) {
                stash.putFloat("FineTurns", parkedFineTurns);
            }
            tag.put("ParkedAim", stash);
        }
        tag.putInt("GearASteps", gearASteps);
        tag.putInt("TensionSteps", tensionSteps);
        tag.putBoolean("WasPowered", wasPowered);
        if (!ammo.isEmpty()) {
            tag.put("Ammo", Stacks.write(ammo));
        }
    }

    @Override
    protected void loadAdditional(final CompoundTag tag, final HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        loadHolder(tag);
        gearDTurns = tag.getInt("GearDTurns");
        // Key presence carries the flag, matching saveAdditional, which writes FineTurns only
        // while fine-aimed; ParkedAim and Ammo work the same way.
        fineAim = tag.contains("FineTurns");
        fineTurns = fineAim ? tag.getFloat("FineTurns") : 0f;
        parked = tag.contains("ParkedAim");
        if (parked) {
            final var stash = tag.getCompound("ParkedAim");
            parkedTurns = stash.getInt("GearDTurns");
            parkedSteps = stash.getInt("GearASteps");
            parkedTension = stash.getInt("TensionSteps");
            parkedFineAim = stash.contains("FineTurns");
            parkedFineTurns = parkedFineAim ? stash.getFloat("FineTurns") : 0f;
        }
        // Loaded aim is clamped to the same limits the setters enforce.
        gearASteps = Mth.clamp(tag.getInt("GearASteps"), -GEAR_A_MAX_STEPS, GEAR_A_MAX_STEPS);
        tensionSteps = Mth.clamp(tag.getInt("TensionSteps"), 0, LAUNCHER_SPEC.settings());
        wasPowered = tag.getBoolean("WasPowered");
        ammo = tag.contains("Ammo") ? Stacks.read(tag.getCompound("Ammo")) : ItemStack.EMPTY;
        // Seed the shown values on first load so the render does not ease in from zero.
        if (!displaySettled) {
            displaySettled = true;
            turnsShown = prevTurnsShown = aimTurns();
            stepsShown = prevStepsShown = gearASteps;
            tensionShown = prevTensionShown = tensionSteps;
        }
    }
}
