package net.lorrotix.berksheeplesson.entity;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.Item.ModItems;
import net.lorrotix.berksheeplesson.race.DragonPaints;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.gameevent.GameEvent;

/**
 * A chicken of Berk, with a coat variant, an optional daub of dragon paint, and a small chance of
 * laying a thousand-year-old egg instead of a plain one.
 */
public class BerkianChicken extends Chicken {
    /** One egg in this many is a thousand-year-old egg. */
    public static final int ANCIENT_ODDS = 100;

    /** The coat variants; a chicken's coat is an index into this. */
    public static final String[] COATS = {"film", "rooster", "slate"};

    /**
     * Synced so the client sees the coat and paint without reading save data.
     */
    private static final EntityDataAccessor<Integer> COAT =
            SynchedEntityData.defineId(BerkianChicken.class, EntityDataSerializers.INT);

    /** Whether she carries dragon paint. */
    private static final EntityDataAccessor<Boolean> PAINTED =
            SynchedEntityData.defineId(BerkianChicken.class, EntityDataSerializers.BOOLEAN);

    public BerkianChicken(final EntityType<? extends Chicken> type, final Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(final SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Until finalizeSpawn or loading sets them, a chicken has coat 0 and no paint.
        builder.define(COAT, 0);
        builder.define(PAINTED, false);
    }

    /** The coat, always a valid index — an out-of-range saved value wraps, never crashes. */
    public int coat() {
        // Example with 3 coats: a saved 4 reads as 1, and -1 reads as 2.
        return Math.floorMod(entityData.get(COAT), COATS.length);
    }

    /** Whether she has been daubed with dragon paint. */
    public boolean painted() {
        return entityData.get(PAINTED);
    }

    /** The chick takes its coat from one of its parents, picked at random. */
    @Override
    public BerkianChicken getBreedOffspring(final ServerLevel level, final AgeableMob mate) {
        // If the entity cannot be created, no chick is bred.
        final BerkianChicken chick = ModEntities.BERKIAN_CHICKEN.get().create(level);
        if (chick == null) return null;
        // Random is drawn only for a Berkian mate; with any other mate the chick takes this
        // parent's coat. Paint is never inherited.
        final BerkianChicken parent = mate instanceof BerkianChicken other && random.nextBoolean() ? other : this;
        chick.entityData.set(COAT, parent.coat());
        return chick;
    }

    @Override
    public void addAdditionalSaveData(final CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Saves the wrapped index, so an out-of-range value is corrected on the next save.
        tag.putInt("Coat", coat());
        tag.putBoolean("Painted", painted());
    }

    @Override
    public void readAdditionalSaveData(final CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Missing keys read as 0 and false: coat 0, unpainted.
        entityData.set(COAT, tag.getInt("Coat"));
        entityData.set(PAINTED, tag.getBoolean("Painted"));
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(final ServerLevelAccessor level, final DifficultyInstance difficulty,
            final MobSpawnType reason, @Nullable final SpawnGroupData data) {
        // Runs only for fresh spawns, so bred chicks and loaded chickens keep their own coat.
        entityData.set(COAT, random.nextInt(COATS.length));
        return super.finalizeSpawn(level, difficulty, reason, data);
    }

    /**
     * Dragon paint daubs an unpainted chicken and a paint remover cleans a painted one, each using
     * up one item outside creative. Anything else is ordinary chicken business.
     */
    @Override
    public InteractionResult mobInteract(final Player player, final InteractionHand hand) {
        final ItemStack stack = player.getItemInHand(hand);
        final boolean daub = DragonPaints.colourOf(stack) != null;
        // Paint on a painted chicken, or a remover on a clean one, falls through to the vanilla
        // interaction.
        if (!(daub && !painted() || DragonPaints.isRemover(stack) && painted())) {
            return super.mobInteract(player, hand);
        }
        // The client only reports success; the change happens on the server and reaches the client
        // through the synced flag.
        if (!level().isClientSide) {
            entityData.set(PAINTED, daub);
            // instabuild is creative mode, where nothing is used up.
            if (!player.getAbilities().instabuild) stack.shrink(1);
            level().playSound(null, this, daub ? SoundEvents.GENERIC_EAT : SoundEvents.BUCKET_EMPTY,
                    SoundSource.NEUTRAL, 1.0F, 1.0F);
            ((ServerLevel) level()).sendParticles(daub ? ParticleTypes.HAPPY_VILLAGER : ParticleTypes.SPLASH,
                    getX(), getY() + 0.6, getZ(), 12, 0.3, 0.3, 0.3, 0.0);
            gameEvent(GameEvent.ENTITY_INTERACT, player);
        }
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    /**
     * Lays the egg before the vanilla countdown runs out, so vanilla never drops its own; one lay
     * in {@link #ANCIENT_ODDS} gives a {@link ModItems#THOUSAND_YEAR_OLD_EGG} instead.
     */
    @Override
    public void aiStep() {
        // Same conditions vanilla checks before laying.
        if (!level().isClientSide && this.isAlive() && !this.isBaby() && !this.isChickenJockey()) {
            // At 1, vanilla's decrement would reach 0 and lay its own egg this tick, so laying
            // here comes first.
            if (this.eggTime <= 1) {
                this.playSound(SoundEvents.CHICKEN_EGG,
                        1.0F, (this.random.nextFloat() - this.random.nextFloat()) * 0.2F + 1.0F);
                // nextInt(100) == 0 gives a 1 in 100 chance per lay.
                this.spawnAtLocation(this.random.nextInt(ANCIENT_ODDS) == 0
                        ? ModItems.THOUSAND_YEAR_OLD_EGG.get() : Items.EGG);
                this.gameEvent(GameEvent.ENTITY_PLACE);
                // one extra tick for the decrement vanilla's aiStep applies right after
                this.eggTime = this.random.nextInt(6000) + 6000 + 1;
            }
        }
        // Must run after the reset above, so vanilla's decrement acts on the new countdown rather
        // than laying.
        super.aiStep();
    }
}
