/*
 * A yak whose coat colour and wool state live in synced entity data and are also written to save
 * data, so clients see them and they survive a reload. Shearing clears the wool and starts a
 * server-side countdown, run in customServerAiStep, that restores it. ate() restores the wool at
 * once and cancels the countdown. A spawning herd shares one coat through its group data, and a
 * calf copies a parent's coat. A bucket milks an adult and an empty hand mounts it; since no
 * passenger controls it, a custom stroll goal keeps a ridden yak wandering.
 */
package net.lorrotix.berksheeplesson.entity;

import java.util.List;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.Item.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.EatBlockGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowParentGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.IShearable;

/**
 * A yak: a grazing animal that can be milked, ridden and sheared.
 *
 * <p>Its wool grows back.
 */
public class Yak extends Animal implements IShearable {
    /**
     * The coat index. setCoat keeps it in 0 to COATS minus one, and it is synced so clients can
     * read it.
     */
    private static final EntityDataAccessor<Integer> COAT =
            SynchedEntityData.defineId(Yak.class, EntityDataSerializers.INT);
    /**
     * Whether the yak has wool to shear. It is defined true, so a new yak starts woolly; onSheared
     * clears it, and ate() or the regrow countdown sets it again.
     */
    private static final EntityDataAccessor<Boolean> WOOLLY =
            SynchedEntityData.defineId(Yak.class, EntityDataSerializers.BOOLEAN);

    /** What a yak eats, breeds on and is tempted by. */
    private static final Ingredient FOOD = Ingredient.of(Items.SHORT_GRASS, Items.TALL_GRASS);
    /** Ticks before shorn wool grows back. */
    private static final int REGROW = 6000;

    /** The number of coats a yak can have. */
    public static final int COATS = 3;

    /**
     * A client-side countdown from 40, started by entity event 10; getHeadEatScale reads it.
     */
    private int eatAnimationTick;
    /**
     * Server ticks left until the wool returns; zero means no regrowth is pending.
     */
    private int regrow;

    public Yak(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    /** Stats of a yak: slow, sturdy and hard to knock back. */
    public static AttributeSupplier.Builder attributes() {
        return Animal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 24.0)
                .add(Attributes.MOVEMENT_SPEED, 0.18)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.4);
    }

    /** The yak's goals, by priority. */
    @Override
    protected void registerGoals() {
        // When goals compete, the lower number wins, so floating and panic outrank breeding,
        // tempting and grazing.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new PanicGoal(this, 1.6));
        this.goalSelector.addGoal(2, new BreedGoal(this, 1.0));
        this.goalSelector.addGoal(3, new TemptGoal(this, 1.1, FOOD, false));
        this.goalSelector.addGoal(4, new FollowParentGoal(this, 1.1));
        this.goalSelector.addGoal(5, new EatBlockGoal(this));
        // This takes the place of a plain random stroll so that wandering also happens while the
        // yak is ridden.
        this.goalSelector.addGoal(6, new RiddenStrollGoal(this, 1.0));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 6.0F));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(COAT, 0);
        builder.define(WOOLLY, true);
    }

    /** The colour of this yak's coat, zero to {@link #COATS} minus one. */
    public int getCoat() {
        return entityData.get(COAT);
    }

    public void setCoat(int coat) {
        // floorMod wraps any int into range, negatives included: 4 becomes 1 and -1 becomes 2, so
        // out-of-range save data still gives a valid coat.
        entityData.set(COAT, Math.floorMod(coat, COATS));
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Coat", getCoat());
        tag.putBoolean("Woolly", entityData.get(WOOLLY));
        tag.putInt("Regrow", regrow);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        setCoat(tag.getInt("Coat"));
        // A missing key reads as woolly, matching the synced default; getBoolean alone would give
        // false for an absent key.
        entityData.set(WOOLLY, !tag.contains("Woolly") || tag.getBoolean("Woolly"));
        // An absent key reads as zero, which means no regrowth is pending.
        regrow = tag.getInt("Regrow");
    }

    /** A herd spawns sharing one coat, though one yak in five rolls its own. */
    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType reason, @Nullable SpawnGroupData data) {
        if (data instanceof Herd herd) {
            // nextInt(5) == 0 holds one time in five, and only then does this yak roll its own
            // coat instead of the herd's.
            setCoat(level.getRandom().nextInt(5) == 0 ? level.getRandom().nextInt(COATS) : herd.coat);
        } else {
            setCoat(level.getRandom().nextInt(COATS));
            // The first yak of a spawn group creates the shared data, and later members of the
            // group receive it as data.
            data = new Herd(getCoat());
        }
        return super.finalizeSpawn(level, difficulty, reason, data);
    }

    /** The coat a spawning herd shares. */
    private static final class Herd extends AgeableMob.AgeableMobGroupData {
        final int coat;

        Herd(int coat) {
            // Passing true lets the ageable-mob spawn handling make some later herd members
            // babies.
            super(true);
            this.coat = coat;
        }
    }

    @Override
    public boolean isFood(ItemStack stack) {
        return FOOD.test(stack);
    }

    /** A calf takes its coat from either parent at random. */
    @Override
    @Nullable
    public Yak getBreedOffspring(ServerLevel level, AgeableMob other) {
        // create can return null, and the null is passed straight back to the caller.
        Yak calf = ModEntities.YAK.get().create(level);
        if (calf != null) {
            // If the mate is a yak, a coin flip picks its coat or this yak's coat. Because of the
            // short circuit, a mate that is not a yak always gives this yak's coat and uses no
            // random roll.
            calf.setCoat(other instanceof Yak yak && random.nextBoolean() ? yak.getCoat() : getCoat());
        }
        return calf;
    }

    /**
     * A bucket milks an adult like a cow; an empty hand mounts it. Anything else falls to the
     * usual handling.
     */
    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        // No state changes here, so an adult can be milked any number of times.
        if (held.is(Items.BUCKET) && !isBaby()) {
            player.playSound(SoundEvents.COW_MILK, 1.0F, 0.85F);
            player.setItemInHand(hand, ItemUtils.createFilledResult(held, player,
                    new ItemStack(ModItems.YAK_MILK.get())));
            return InteractionResult.sidedSuccess(level().isClientSide);
        } else if (held.isEmpty() && !isBaby() && !isVehicle() && !player.isSecondaryUseActive()) {
            // Mounting happens only on the server; the client just reports success so its hand
            // animation plays.
            if (!level().isClientSide) player.startRiding(this);
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        return super.mobInteract(player, hand);
    }

    @Override
    public boolean isShearable(@Nullable Player player, ItemStack item, Level level, BlockPos pos) {
        // Shearing is refused while WOOLLY is false, that is, between a clip and the regrowth or
        // the next meal.
        return isAlive() && !isBaby() && entityData.get(WOOLLY);
    }

    /** The clip, and one to three yak wool which grows back in time. */
    @Override
    public List<ItemStack> onSheared(@Nullable Player player, ItemStack item, Level level, BlockPos pos) {
        level.playSound(null, this, SoundEvents.SHEEP_SHEAR,
                player == null ? SoundSource.BLOCKS : SoundSource.PLAYERS, 1.0F, 0.8F);
        gameEvent(GameEvent.SHEAR, player);
        // The sound and game event run on both sides, but the state change and the drop happen
        // only on the server; the client gets an empty list.
        if (level.isClientSide) return List.of();
        entityData.set(WOOLLY, false);
        // 6000 ticks is five minutes at twenty ticks a second.
        regrow = REGROW;
        // 1 + nextInt(3) gives one, two or three wool.
        return List.of(new ItemStack(ModItems.YAK_WOOL.get(), 1 + random.nextInt(3)));
    }

    @Override
    public void ate() {
        super.ate();
        // Grazing restores the wool at once and cancels any pending countdown.
        entityData.set(WOOLLY, true);
        regrow = 0;
        // ageUp(60) moves a calf sixty seconds closer to adulthood.
        if (isBaby()) ageUp(60);
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // The countdown only decrements while it is positive, and the tick that reaches zero
        // restores the wool. A yak sheared at 6000 becomes woolly after 6000 server steps unless
        // it eats first.
        if (regrow > 0 && --regrow == 0) entityData.set(WOOLLY, true);
    }

    @Override
    public void aiStep() {
        // The countdown runs only on the client, where the event below starts it.
        if (level().isClientSide) eatAnimationTick = Math.max(0, eatAnimationTick - 1);
        super.aiStep();
    }

    @Override
    public void handleEntityEvent(byte id) {
        // Event 10 is the id the grazing goal broadcasts when it starts eating, so the head-down
        // animation lasts 40 ticks.
        if (id == 10) eatAnimationTick = 40;
        else super.handleEntityEvent(id);
    }

    public float getHeadEatScale(float partialTick) {
        if (eatAnimationTick <= 0) return 0.0f;
        if (eatAnimationTick >= 4 && eatAnimationTick <= 36) return 1.0f;
        // The value ramps from 0 to 1 over ticks 40 to 37, holds at 1, then falls back over ticks
        // 3 to 0. For example, tick 38 with a partial tick of 0.5 gives -(38 - 40 - 0.5) / 4 =
        // 0.625, and tick 2 gives (2 - 0.5) / 4 = 0.375.
        return eatAnimationTick < 4
                ? (eatAnimationTick - partialTick) / 4.0f
                : -(eatAnimationTick - 40 - partialTick) / 4.0f;
    }

    /** Riders sit 1.6 blocks up, scaled with the yak. */
    @Override
    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
        // At scale 0.5, as for a calf, the rider sits 0.8 blocks up.
        return new Vec3(0.0, 1.6 * scale, 0.0);
    }

    /** No rider steers; a ridden yak wanders on its own. */
    @Override
    @Nullable
    public LivingEntity getControllingPassenger() {
        // With no controller, movement comes only from the goals, so a rider cannot steer.
        return null;
    }

    /** A yak borrows a cow's sounds. */
    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.COW_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.COW_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.COW_DEATH;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        playSound(SoundEvents.COW_STEP, 0.2F, 0.8F);
    }

    @Override
    public float getVoicePitch() {
        // Lowering the pitch by a quarter makes the borrowed cow sounds deeper.
        return super.getVoicePitch() * 0.75F;
    }

    /** They spawn, in enough light, on blocks that goats or other animals spawn on. */
    public static boolean checkYakSpawnRules(EntityType<? extends Animal> type, LevelAccessor level,
                                             MobSpawnType reason, BlockPos pos, RandomSource random) {
        BlockState below = level.getBlockState(pos.below());
        // Both the block below and the light level must pass for the spawn to go ahead.
        return (below.is(BlockTags.GOATS_SPAWNABLE_ON) || below.is(BlockTags.ANIMALS_SPAWNABLE_ON))
                && isBrightEnoughToSpawn(level, pos);
    }

    /** Wandering that carries on while ridden, picking a new spot now and then. */
    static final class RiddenStrollGoal extends WaterAvoidingRandomStrollGoal {
        RiddenStrollGoal(PathfinderMob mob, double speed) {
            super(mob, speed);
        }

        @Override
        public boolean canUse() {
            if (mob.isVehicle()) {
                // While ridden, the goal starts only on a one-in-reducedTickDelay(40) roll, so a
                // new spot is chosen now and then rather than every evaluation.
                if (mob.getRandom().nextInt(reducedTickDelay(40)) != 0) return false;
                Vec3 to = getPosition();
                // getPosition returns null when no suitable spot is found, and the goal then
                // simply does not start.
                if (to == null) return false;
                // These fields hold the target that start() sends the navigation to.
                wantedX = to.x;
                wantedY = to.y;
                wantedZ = to.z;
                return true;
            }
            // When not ridden, the parent's own interval and idle checks decide.
            return super.canUse();
        }

        @Override
        public boolean canContinueToUse() {
            // Keep wandering until the path is walked, rider or not.
            return !mob.getNavigation().isDone();
        }
    }
}
