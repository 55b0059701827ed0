// Stand-in for Minecraft's Entity (1.21.1 API, NeoForge 21.1 patches): only what berksheepmod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

/**
 * Models a game object's position, box, motion, riding, removal and saving. move slides the box
 * along one axis at a time against level collisions, riders are placed from attachment points on
 * each rideTick, setRemoved acts on the first call only and posts a leave event, and save and load
 * turn the fields into a tag and back.
 */
public abstract class Entity extends AttachmentHolder implements SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private EntityDimensions dimensions;
    private float yRot, xRot;
    public float yRotO, xRotO;
    public double xo, yo, zo, xOld, yOld, zOld;
    private boolean onGround;
    public boolean horizontalCollision, verticalCollision, hurtMarked, hasImpulse, noPhysics;
    public float fallDistance;
    public int tickCount;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;
    private final List<Entity> passengers = new ArrayList<>();
    @Nullable private Entity vehicle;
    @Nullable private RemovalReason removalReason;
    private boolean invulnerable, noGravity, silent, invisible, shiftKeyDown, sprinting, swimming;
    private int portalCooldown, remainingFireTicks, ticksFrozen;
    @Nullable private Component customName;
    private Pose pose = Pose.STANDING;
    protected Vec3 stuckSpeedMultiplier = Vec3.ZERO;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0, 0, 0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);
    protected abstract void readAdditionalSaveData(CompoundTag tag);
    protected abstract void addAdditionalSaveData(CompoundTag tag);

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    @Nullable public MinecraftServer getServer() { return level == null ? null : level.getServer(); }
    public DamageSources damageSources() { return level.damageSources(); }
    public RandomSource getRandom() { return random; }
    public RegistryAccess registryAccess() { return level.registryAccess(); }
    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public SynchedEntityData getEntityData() { return entityData; }
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }
    public Set<String> getTags() { return tags; }
    public boolean addTag(String tag) { return tags.size() < 1024 && tags.add(tag); }
    public boolean removeTag(String tag) { return tags.remove(tag); }

    // position, rotation, motion
    public Vec3 position() { return position; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public double getX(double scale) { return position.x + getBbWidth() * scale; }
    public double getY(double scale) { return position.y + getBbHeight() * scale; }
    public double getZ(double scale) { return position.z + getBbWidth() * scale; }
    public double getRandomX(double scale) { return getX((2.0 * random.nextDouble() - 1.0) * scale); }
    public double getRandomZ(double scale) { return getZ((2.0 * random.nextDouble() - 1.0) * scale); }
    public double getEyeY() { return position.y + getEyeHeight(); }
    public float getEyeHeight() { return dimensions.eyeHeight(); }
    public final Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }
    public final Vec3 getEyePosition(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, xo, getX()), Mth.lerp(partialTick, yo, getY()) + getEyeHeight(), Mth.lerp(partialTick, zo, getZ()));
    }
    public final Vec3 getPosition(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, xo, getX()), Mth.lerp(partialTick, yo, getY()), Mth.lerp(partialTick, zo, getZ()));
    }
    public BlockPos blockPosition() { return BlockPos.containing(position); }
    public ChunkPos chunkPosition() { return new ChunkPos(blockPosition()); }
    public BlockPos getOnPos() { return BlockPos.containing(position.x, position.y - 0.2, position.z); }
    public void setPos(double x, double y, double z) {
        setPosRaw(x, y, z);
        setBoundingBox(dimensions.makeBoundingBox(x, y, z));
    }
    public final void setPosRaw(double x, double y, double z) { position = new Vec3(x, y, z); }
    public final void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        xo = xOld = x; yo = yOld = y; zo = zOld = z;
        setYRot(yRot); setXRot(xRot); yRotO = yRot; xRotO = xRot;
    }
    public void moveTo(double x, double y, double z) { moveTo(x, y, z, yRot, xRot); }
    public void moveTo(Vec3 pos) { moveTo(pos.x, pos.y, pos.z); }
    public void teleportTo(double x, double y, double z) { moveTo(x, y, z); }
    /**
     * There is no step-up onto ledges, unlike Minecraft's move, which lifts the box by the
     * entity's step height when a horizontal move is blocked.
     */
    public void move(MoverType type, Vec3 movement) {
        if (noPhysics || level == null) { setPos(getX() + movement.x, getY() + movement.y, getZ() + movement.z); return; }
        if (stuckSpeedMultiplier.lengthSqr() > 1.0E-7) {
            movement = movement.multiply(stuckSpeedMultiplier.x, stuckSpeedMultiplier.y, stuckSpeedMultiplier.z);
            stuckSpeedMultiplier = Vec3.ZERO;
            setDeltaMovement(Vec3.ZERO);
        }
        AABB box = bb;
        double dy = free(box, 0, movement.y, 0);
        box = box.move(0, dy, 0);
        double dx = free(box, movement.x, 0, 0);
        box = box.move(dx, 0, 0);
        double dz = free(box, 0, 0, movement.z);
        horizontalCollision = Math.abs(dx - movement.x) > 1.0E-5 || Math.abs(dz - movement.z) > 1.0E-5;
        verticalCollision = Math.abs(dy - movement.y) > 1.0E-5;
        onGround = verticalCollision && movement.y < 0;
        if (onGround) {
            if (fallDistance > 0.0F) causeFallDamage(fallDistance, 1.0F, damageSources().fall());
            resetFallDistance();
        } else if (dy < 0) fallDistance -= (float) dy;
        Vec3 m = getDeltaMovement();
        if (horizontalCollision || verticalCollision) setDeltaMovement(Math.abs(dx - movement.x) > 1.0E-5 ? 0 : m.x, verticalCollision ? 0 : m.y, Math.abs(dz - movement.z) > 1.0E-5 ? 0 : m.z);
        setPos(getX() + dx, getY() + dy, getZ() + dz);
        if (onGround) {
            BlockPos below = getOnPos();
            level.getBlockState(below).getBlock().stepOn(level, below, level.getBlockState(below), this);
        }
        checkInsideBlocks();
    }
    // Every block the box is in hears of the entity, as the game tells them after a move.
    protected void checkInsideBlocks() {
        AABB box = bb.deflate(1.0E-7);
        BlockPos from = BlockPos.containing(box.minX, box.minY, box.minZ), to = BlockPos.containing(box.maxX, box.maxY, box.maxZ);
        for (BlockPos pos : BlockPos.betweenClosed(from, to)) {
            if (!isAlive()) return;
            level.getBlockState(pos).entityInside(level, pos.immutable(), this);
        }
    }
    // Only entities that can be collided with (boats, minecarts) stop another entity's move.
    public boolean canBeCollidedWith() { return false; }
    public boolean canCollideWith(Entity other) { return other.canBeCollidedWith() && getRootVehicle() != other.getRootVehicle(); }
    // How far along one axis the box can go before it meets a block (found by halving). The whole path is
    // checked, so a fast mover cannot pass through a thin floor; a box already stuck in something checks ends only.
    private double free(AABB box, double x, double y, double z) {
        if (x == 0 && y == 0 && z == 0) return 0;
        boolean sweep = level.noCollision(this, box);
        if (reaches(box, x, y, z, 1, sweep)) return x + y + z;
        double lo = 0, hi = 1;
        for (int i = 0; i < 8; i++) {
            double mid = (lo + hi) / 2;
            if (reaches(box, x, y, z, mid, sweep)) lo = mid; else hi = mid;
        }
        return (x + y + z) * lo;
    }
    private boolean reaches(AABB box, double x, double y, double z, double part, boolean sweep) {
        return level.noCollision(this, sweep ? box.expandTowards(x * part, y * part, z * part) : box.move(x * part, y * part, z * part));
    }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    protected double getDefaultGravity() { return 0.0; }
    public final double getGravity() { return isNoGravity() ? 0.0 : getDefaultGravity(); }
    protected void applyGravity() {
        double g = getGravity();
        if (g != 0.0) setDeltaMovement(getDeltaMovement().add(0.0, -g, 0.0));
    }
    public void push(double x, double y, double z) { deltaMovement = deltaMovement.add(x, y, z); hasImpulse = true; }
    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public float getXRot() { return xRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    public Direction getDirection() { return Direction.fromYRot(getYRot()); }
    public float getYHeadRot() { return 0; }
    public void setYHeadRot(float yHeadRot) { }
    public float getViewYRot(float partialTick) { return partialTick == 1.0F ? yRot : Mth.lerp(partialTick, yRotO, yRot); }
    public float getViewXRot(float partialTick) { return partialTick == 1.0F ? xRot : Mth.lerp(partialTick, xRotO, xRot); }
    public Vec3 getLookAngle() { return calculateViewVector(xRot, yRot); }
    public Vec3 getViewVector(float partialTick) { return calculateViewVector(getViewXRot(partialTick), getViewYRot(partialTick)); }
    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        float f = xRot * ((float) Math.PI / 180F), g = -yRot * ((float) Math.PI / 180F);
        float h = Mth.cos(g), i = Mth.sin(g), j = Mth.cos(f), k = Mth.sin(f);
        return new Vec3(i * j, -k, h * j);
    }
    public HitResult pick(double range, float partialTick, boolean fluids) {
        Vec3 eye = getEyePosition(partialTick);
        Vec3 end = eye.add(getViewVector(partialTick).scale(range));
        return level.clip(new net.minecraft.world.level.ClipContext(eye, end, net.minecraft.world.level.ClipContext.Block.OUTLINE,
                fluids ? net.minecraft.world.level.ClipContext.Fluid.ANY : net.minecraft.world.level.ClipContext.Fluid.NONE, this));
    }
    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x, dy = getY() - y, dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.position()); }
    public double distanceToSqr(Vec3 pos) { return distanceToSqr(pos.x, pos.y, pos.z); }
    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }
    public boolean closerThan(Entity other, double distance) { return distanceToSqr(other) < distance * distance; }

    // size and box
    public final AABB getBoundingBox() { return bb; }
    public final void setBoundingBox(AABB bb) { this.bb = bb; }
    public final float getBbWidth() { return dimensions.width(); }
    public final float getBbHeight() { return dimensions.height(); }
    public EntityDimensions getDimensions(Pose pose) { return type.getDimensions(); }
    public Pose getPose() { return pose; }
    public void setPose(Pose pose) { this.pose = pose; }
    public float getPickRadius() { return 0.0F; }
    public EntityAttachments getAttachments() { return dimensions.attachments(); }
    /**
     * Always uses seat 0, so every rider is placed at the first seat; Minecraft picks the seat by
     * the passenger's index in the vehicle's passenger list.
     */
    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
        return dimensions.attachments().get(EntityAttachment.PASSENGER, 0, yRot);
    }
    public boolean isPickable() { return false; }
    public boolean isAttackable() { return true; }

    // state flags
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    public boolean isSilent() { return silent; }
    public void setSilent(boolean silent) { this.silent = silent; }
    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
    public boolean isCrouching() { return pose == Pose.CROUCHING; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    public boolean isSwimming() { return swimming; }
    public boolean isSpectator() { return false; }
    /**
     * Looks only at the one block holding the entity's position; Minecraft's isInWater and
     * isInLava read fluid state gathered over the whole box each tick, so an entity partly in
     * water can differ here.
     */
    public boolean isInWater() { return level != null && level.getFluidState(blockPosition()).is(net.minecraft.tags.FluidTags.WATER); }
    public boolean isUnderWater() { return level != null && level.getFluidState(BlockPos.containing(getX(), getEyeY(), getZ())).is(net.minecraft.tags.FluidTags.WATER); }
    public boolean isInLava() { return level != null && level.getFluidState(blockPosition()).is(net.minecraft.tags.FluidTags.LAVA); }
    public boolean fireImmune() { return type.fireImmune(); }
    public void igniteForSeconds(float seconds) { remainingFireTicks = Math.max(remainingFireTicks, Mth.floor(seconds * 20)); }
    public void clearFire() { remainingFireTicks = 0; }
    public boolean isOnFire() { return remainingFireTicks > 0 && !fireImmune(); }
    public void setTicksFrozen(int ticks) { ticksFrozen = ticks; }
    public int getTicksRequiredToFreeze() { return 140; }
    public boolean isFullyFrozen() { return ticksFrozen >= getTicksRequiredToFreeze(); }
    public void resetFallDistance() { fallDistance = 0; }
    public void setPortalCooldown() { portalCooldown = 300; }
    public void setPortalCooldown(int ticks) { portalCooldown = ticks; }
    public boolean isOnPortalCooldown() { return portalCooldown > 0; }
    public boolean isControlledByLocalInstance() {
        LivingEntity driver = getControllingPassenger();
        return driver instanceof Player p ? p.isLocalPlayer() : !level.isClientSide;
    }
    public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }
    public boolean canChangeDimensions(Level from, Level to) { return true; }

    // names
    public Component getName() { return customName != null ? customName : type.getDescription(); }
    public Component getDisplayName() { return getName(); }
    @Nullable public Component getCustomName() { return customName; }
    public boolean hasCustomName() { return customName != null; }
    public void setCustomName(@Nullable Component name) { customName = name; }

    // passengers and vehicle
    public List<Entity> getPassengers() { return List.copyOf(passengers); }
    @Nullable public Entity getFirstPassenger() { return passengers.isEmpty() ? null : passengers.get(0); }
    public boolean isVehicle() { return !passengers.isEmpty(); }
    public boolean isPassenger() { return vehicle != null; }
    @Nullable public Entity getVehicle() { return vehicle; }
    public Entity getRootVehicle() { Entity e = this; while (e.vehicle != null) e = e.vehicle; return e; }
    @Nullable public LivingEntity getControllingPassenger() { return null; }
    public boolean hasExactlyOnePlayerPassenger() { return passengers.size() == 1 && passengers.get(0) instanceof Player; }
    public boolean startRiding(Entity mount) { return startRiding(mount, false); }
    /**
     * force is ignored and only a riding loop is refused; Minecraft also checks canRide and
     * canAddPassenger unless forced, posts a mount event that can cancel it, and resets the
     * rider's pose to standing.
     */
    public boolean startRiding(Entity mount, boolean force) {
        if (mount == this || mount.getRootVehicle() == this) return false;
        stopRiding();
        vehicle = mount;
        mount.passengers.add(this);
        mount.positionRider(this);
        return true;
    }
    public void stopRiding() {
        if (vehicle != null) { vehicle.passengers.remove(this); vehicle = null; }
    }
    public boolean hasPassenger(Entity entity) { return passengers.contains(entity); }
    public void rideTick() {
        setDeltaMovement(Vec3.ZERO);
        tick();
        if (vehicle != null) vehicle.positionRider(this);
    }
    protected void positionRider(Entity passenger) {
        if (!hasPassenger(passenger)) return;
        Vec3 at = getPassengerRidingPosition(passenger);
        Vec3 offset = passenger.getVehicleAttachmentPoint(this);
        passenger.setPos(at.x - offset.x, at.y - offset.y, at.z - offset.z);
    }
    public Vec3 getPassengerRidingPosition(Entity passenger) { return position.add(getPassengerAttachmentPoint(passenger, dimensions, 1.0F)); }
    public Vec3 getVehicleAttachmentPoint(Entity vehicle) { return getAttachments().get(EntityAttachment.VEHICLE, 0, yRot); }
    public void ejectPassengers() { for (Entity e : List.copyOf(passengers)) e.stopRiding(); }

    // life
    public boolean isAlive() { return removalReason == null; }
    public final boolean isRemoved() { return removalReason != null; }
    public void remove(RemovalReason reason) { setRemoved(reason); }
    public final void discard() { remove(RemovalReason.DISCARDED); }
    public void kill() { remove(RemovalReason.KILLED); }
    /**
     * A second call does nothing, and riding is stopped and passengers ejected for every reason;
     * Minecraft stops the entity's own riding only for reasons that destroy it, such as KILLED and
     * DISCARDED.
     */
    public void setRemoved(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        if (level instanceof ServerLevel server) {
            for (ServerPlayer p : server.players()) if (p != this) stopSeenByPlayer(p);
            if (this instanceof ServerPlayer self) server.stopTracking(self);
            NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(this, level));
        } else if (level != null && level.isClientSide()) {
            NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(this, level)); // the client level's entity leaves too
        }
        ejectPassengers();
        stopRiding();
    }
    public void tick() { baseTick(); }
    // The level keeps the old position before each tick, so xo..zo hold the last tick's place during the tick.
    public void setOldPosAndRot() {
        xo = xOld = getX(); yo = yOld = getY(); zo = zOld = getZ();
        yRotO = yRot; xRotO = xRot;
    }
    /**
     * Fire only counts down and never hurts; Minecraft's baseTick also deals fire damage every 20
     * ticks, burns fire-immune entities out four ticks at a time, and updates water, lava and
     * freezing state.
     */
    public void baseTick() {
        if (portalCooldown > 0) portalCooldown--;
        if (remainingFireTicks > 0) remainingFireTicks--;
        tickCount++;
    }
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
        setPos(x, y, z);
        setYRot(yRot); setXRot(xRot);
    }
    // A plain entity takes no damage; it only notes that it was hit.
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return false;
        hurtMarked = true;
        return false;
    }
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) { return false; }
    /**
     * Minecraft's check also makes fall damage harmless to entity types in its fall-damage-immune
     * tag; this one does not.
     */
    public boolean isInvulnerableTo(DamageSource source) {
        return isRemoved() || invulnerable && !source.isCreativePlayer() && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY) || fireImmune() && source.is(net.minecraft.tags.DamageTypeTags.IS_FIRE);
    }
    public void handleEntityEvent(byte id) { }
    public void playSound(SoundEvent sound, float volume, float pitch) {
        if (!isSilent()) level.playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch);
    }
    protected void playStepSound(BlockPos pos, BlockState state) { }
    public void gameEvent(Holder<GameEvent> event, @Nullable Entity source) { level.gameEvent(source, event, position); }
    public void gameEvent(Holder<GameEvent> event) { gameEvent(event, this); }
    public void makeStuckInBlock(BlockState state, Vec3 speedMultiplier) {
        resetFallDistance();
        stuckSpeedMultiplier = speedMultiplier;
    }
    /**
     * Like isInWater, measures from the one block at the position, not from fluid heights
     * Minecraft gathers over the box each tick.
     */
    public double getFluidHeight(TagKey<Fluid> fluid) {
        BlockPos pos = blockPosition();
        FluidState state = level.getFluidState(pos);
        return state.is(fluid) ? pos.getY() + state.getOwnHeight() - getY() : 0.0;
    }
    public boolean isEyeInFluid(TagKey<Fluid> fluid) { return level.getFluidState(BlockPos.containing(getX(), getEyeY(), getZ())).is(fluid); }
    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) { }
    @Override
    public void onSyncedDataUpdated(List<SynchedEntityData.DataValue<?>> values) { }
    public void sendSystemMessage(Component message) { }
    /**
     * Only sets fire; Minecraft's thunderHit also deals 5 lightning damage.
     */
    public void thunderHit(ServerLevel level, LightningBolt bolt) { igniteForSeconds(8.0F); }
    public void startSeenByPlayer(ServerPlayer player) { }
    public void stopSeenByPlayer(ServerPlayer player) { }
    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    @Nullable public ItemStack getPickResult() { return null; }
    @Nullable public ItemEntity spawnAtLocation(ItemLike item) { return spawnAtLocation(item, 0); }
    @Nullable public ItemEntity spawnAtLocation(ItemLike item, int yOffset) { return spawnAtLocation(new ItemStack(item), yOffset); }
    @Nullable public ItemEntity spawnAtLocation(ItemStack stack) { return spawnAtLocation(stack, 0.0F); }
    @Nullable public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (stack.isEmpty() || level.isClientSide) return null;
        ItemEntity item = new ItemEntity(level, getX(), getY() + yOffset, getZ(), stack);
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
        return item;
    }
    @Nullable
    public Entity changeDimension(DimensionTransition transition) {
        ServerLevel to = transition.newLevel();
        stopRiding();
        if (to != level) {
            if (this instanceof ServerPlayer self && level instanceof ServerLevel from) from.stopTracking(self);
            level = to;
            to.addFreshEntity(this);
        }
        moveTo(transition.pos().x, transition.pos().y, transition.pos().z, transition.yRot(), transition.xRot());
        setDeltaMovement(transition.speed());
        transition.postDimensionTransition().onTransition(this);
        return this;
    }

    // saving, as a chunk saves its entities and loads them back
    public boolean save(CompoundTag tag) {
        // Refuses any removed entity and writes no riders; Minecraft still saves entities removed
        // as UNLOADED_TO_CHUNK and nests their passengers under a Passengers list.
        if (isRemoved() || isPassenger() || !type.canSerialize()) return false;
        tag.putString("id", EntityType.getKey(type).toString());
        saveWithoutId(tag);
        return true;
    }
    /**
     * Custom name and air supply are not written, unlike Minecraft's saveWithoutId.
     */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.put("Pos", doubles(getX(), getY(), getZ()));
        tag.put("Motion", doubles(deltaMovement.x, deltaMovement.y, deltaMovement.z));
        net.minecraft.nbt.ListTag rotation = new net.minecraft.nbt.ListTag();
        rotation.add(net.minecraft.nbt.FloatTag.valueOf(yRot));
        rotation.add(net.minecraft.nbt.FloatTag.valueOf(xRot));
        tag.put("Rotation", rotation);
        tag.putFloat("FallDistance", fallDistance);
        tag.putShort("Fire", (short) remainingFireTicks);
        tag.putBoolean("OnGround", onGround);
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putInt("PortalCooldown", portalCooldown);
        tag.putUUID("UUID", uuid);
        if (silent) tag.putBoolean("Silent", true);
        if (noGravity) tag.putBoolean("NoGravity", true);
        if (ticksFrozen > 0) tag.putInt("TicksFrozen", ticksFrozen);
        if (!tags.isEmpty()) {
            net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
            for (String t : tags) list.add(net.minecraft.nbt.StringTag.valueOf(t));
            tag.put("Tags", list);
        }
        addAdditionalSaveData(tag);
        if (persistentData != null) tag.put("NeoForgeData", persistentData.copy());
        CompoundTag attachments = level == null ? null : serializeAttachments(registryAccess());
        if (attachments != null) tag.put(ATTACHMENTS_NBT_KEY, attachments);
        return tag;
    }
    public void load(CompoundTag tag) {
        net.minecraft.nbt.ListTag pos = tag.getList("Pos", net.minecraft.nbt.Tag.TAG_DOUBLE), motion = tag.getList("Motion", net.minecraft.nbt.Tag.TAG_DOUBLE);
        net.minecraft.nbt.ListTag rotation = tag.getList("Rotation", net.minecraft.nbt.Tag.TAG_FLOAT);
        // Motion is taken as stored; Minecraft's load sets any motion component larger than 10 in
        // size to zero.
        setDeltaMovement(motion.getDouble(0), motion.getDouble(1), motion.getDouble(2));
        moveTo(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2), rotation.getFloat(0), rotation.getFloat(1));
        fallDistance = tag.getFloat("FallDistance");
        remainingFireTicks = tag.getShort("Fire");
        onGround = tag.getBoolean("OnGround");
        invulnerable = tag.getBoolean("Invulnerable");
        portalCooldown = tag.getInt("PortalCooldown");
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        silent = tag.getBoolean("Silent");
        noGravity = tag.getBoolean("NoGravity");
        ticksFrozen = tag.getInt("TicksFrozen");
        tags.clear();
        net.minecraft.nbt.ListTag list = tag.getList("Tags", net.minecraft.nbt.Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) tags.add(list.getString(i));
        readAdditionalSaveData(tag);
        if (tag.contains("NeoForgeData", net.minecraft.nbt.Tag.TAG_COMPOUND)) persistentData = tag.getCompound("NeoForgeData");
        if (tag.contains(ATTACHMENTS_NBT_KEY, net.minecraft.nbt.Tag.TAG_COMPOUND)) deserializeAttachments(registryAccess(), tag.getCompound(ATTACHMENTS_NBT_KEY));
    }
    private static net.minecraft.nbt.ListTag doubles(double... values) {
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        for (double v : values) list.add(net.minecraft.nbt.DoubleTag.valueOf(v));
        return list;
    }

    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION }
}
