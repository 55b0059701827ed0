package net.lorrotix.berksheeplesson.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.lorrotix.berksheeplesson.Item.DragonTargetItem;
import net.lorrotix.berksheeplesson.Item.ModItems;
import net.lorrotix.berksheeplesson.entity.ai.HuddleGoal;
import net.lorrotix.berksheeplesson.race.DragonPaints;
import net.lorrotix.berksheeplesson.util.ModAdvancements;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The Berkian sheep.
 *
 * <ul>
 *   <li>Besides its fleece it has three paint patches ({@link WoolArea}), which
 *       come off as a {@link DragonTargetItem} when it is sheared.
 *   <li>Hand-fed grass, it pays out dragon scales once it has chewed.
 *   <li>Fed gunpowder, it becomes {@linkplain #isExplosive() explosive}, and an
 *       explosion nearby lights it instead of hurting it. See {@link #hurt}.
 * </ul>
 */
public class BerkianSheep extends Sheep {

    // ── appearance ──────────────────────────────────────────────────────────

    private static final EntityDataAccessor<Byte> PAINT_1 =
            SynchedEntityData.defineId(BerkianSheep.class, EntityDataSerializers.BYTE);
    /**
     * Each paint slot holds a DyeColor id as a byte, or BARE. The three slots are defined in
     * defineSynchedData, so they travel to clients with no extra packets.
     */
    private static final EntityDataAccessor<Byte> PAINT_2 =
            SynchedEntityData.defineId(BerkianSheep.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Byte> PAINT_3 =
            SynchedEntityData.defineId(BerkianSheep.class, EntityDataSerializers.BYTE);

    /** Stored in a paint slot when the area has no paint. */
    private static final byte BARE = -1;

    // ── chewing ─────────────────────────────────────────────────────────────

    private static final int CHEW_TICKS = 50;
    /** Ticks over which the mouthful fades out at the end of chewing. */
    private static final float CHEW_FADE = 8.0F;

    /** Counts down while the sheep is chewing, so it can be seen to be so. */
    private int chewTicks;
    /**
     * The previous tick's chewTicks, so chewAmount can interpolate between two ticks for smooth
     * rendering.
     */
    private int chewTicksBefore;

    // ── breeding ────────────────────────────────────────────────────────────

    /** Synced copy of {@link #isInLove()}, which the client does not otherwise see. */
    private static final EntityDataAccessor<Boolean> IN_LOVE =
            SynchedEntityData.defineId(BerkianSheep.class, EntityDataSerializers.BOOLEAN);
    /** Whether its head was down grazing on the previous tick. */
    private boolean wasGrazing;
    /** What the mouthful it is chewing was eaten from. */
    private boolean chewingWheat;

    // ── scales ──────────────────────────────────────────────────────────────

    /** Scales to drop once the current mouthful is chewed. */
    private int scalesOwed;
    /** Ticks before it can be hand-fed again. */
    private int fullTicks;
    /** The entity event telling clients it ate from the player's hand. */
    private static final byte ATE_FROM_HAND = 72;
    /** How long it stays full after paying out scales. */
    private static final int FULL_TICKS = 600;

    // ── gunpowder ───────────────────────────────────────────────────────────

    /** How long eaten gunpowder keeps the sheep explosive. */
    public static final int PRIMED_TICKS = 18000;

    /** Explosion power. */
    private static final float BLAST = 3.0F;
    /** How far a blast reaches to light other explosive sheep. */
    private static final double CHAIN_REACH = 5.0;
    /** Whether it carries gunpowder, synced so clients can show smoke. */
    private static final EntityDataAccessor<Boolean> EXPLOSIVE =
            SynchedEntityData.defineId(BerkianSheep.class, EntityDataSerializers.BOOLEAN);
    /** Ticks left before the gunpowder wears off. */
    private int primedTicks;
    /** Ticks until a lit sheep goes off, or 0 if it is not lit. */
    private int fuse;

    // ── flocks and kicks of their own ───────────────────────────────────────

    /** The flock this sheep belongs to, if any. */
    @Nullable private UUID flockId;
    /** The flock's size limit when it joined. */
    private int flockCap;
    /** When it joined. */
    private long joinedAt;
    /** The earliest game time of its next kick. */
    private long nextKickAt;
    /** Game time until which it is staggered. */
    private long staggeredUntil;
    /** Whether it is frightened. */
    private boolean frightened;
    /** Whether it has been kicked. */
    private boolean kicked;
    /** Where in the ring it stands, or -1 for nowhere. */
    private int ringSlot = -1;
    /**
     * Cleared together with the flock and the ring slot when the sheep leaves its flock.
     */
    @Nullable private Vec3 ringCentre;

    /** Where it shelters, if anywhere. */
    @Nullable private BlockPos shelter;

    public BerkianSheep(EntityType<? extends Sheep> type, Level level) {
        super(type, level);
    }

    @Override
    protected void registerGoals() {
        // Must run first: the vanilla TemptGoal only exists after this call, so the removal below
        // has something to remove.
        super.registerGoals();
        // swap out the vanilla TemptGoal so the Berkian-specific items are used
        goalSelector.removeAllGoals(goal -> goal instanceof TemptGoal);
        goalSelector.addGoal(3, new TemptGoal(this, 1.1D, TEMPTED_BY, false));
        // A lower number means a higher priority, so huddling wins over tempting when the two
        // compete.
        goalSelector.addGoal(2, new HuddleGoal(this));
    }

    // ── what it lets itself be given ────────────────────────────────────────

    /** What a sheep will breed on. */
    public static final Ingredient BREEDING_FOOD = Ingredient.of(Items.WHEAT);

    /** What can be hand-fed for scales: one for short grass, two for tall grass. */
    public static final Ingredient SCALE_FOOD =
            Ingredient.of(Items.SHORT_GRASS, Items.TALL_GRASS);

    /**
     * Wheat and both grasses, so a player holding either breeding food or scale food draws the
     * sheep.
     */
    private static final Ingredient TEMPTED_BY =
            Ingredient.of(Items.WHEAT, Items.SHORT_GRASS, Items.TALL_GRASS);

    /** How near another Berkian sheep has to be for this one not to count as {@link #aloneForBreeding alone}. */
    private static final double STRANGE_TASTES_RANGE = 10.0D;

    /** Given for feeding wheat to a sheep with no other Berkian sheep nearby. */
    public static final String STRANGE_TASTES = "strange_tastes";
    /** Given for painting a fleece black. */
    public static final String CHEATING_IS_NOT_ALLOWED = "cheating_is_not_allowed";

    @Override
    public boolean isFood(ItemStack stack) {
        // Only wheat counts as food, so hand-fed grass never reaches vanilla breeding and never
        // starts love.
        return BREEDING_FOOD.test(stack);
    }

    /** Whether no other living Berkian sheep is within {@link #STRANGE_TASTES_RANGE}. */
    private boolean aloneForBreeding() {
        // Compared with distanceToSqr, so the range is squared: 10 gives 100. The inflated box is
        // a cube, and this filter trims it to a sphere.
        double range = STRANGE_TASTES_RANGE * STRANGE_TASTES_RANGE;
        return level()
                .getEntitiesOfClass(BerkianSheep.class,
                        getBoundingBox().inflate(STRANGE_TASTES_RANGE),
                        s -> s != this && s.isAlive() && s.distanceToSqr(this) <= range)
                .isEmpty();
    }

    /** Awards {@code player} the advancement at {@code path}. */
    public static void awardAdvancement(ServerPlayer player, String path) {
        ModAdvancements.award(player, path);
    }

    @Override
    public void spawnChildFromBreeding(ServerLevel level, Animal mate) {
        // Read before super.spawnChildFromBreeding, while both parents still carry their love
        // state. The mate's cause is used when this sheep's own is absent.
        ServerPlayer owner = getLoveCause();
        if (owner == null) {
            owner = mate.getLoveCause();
        }
        super.spawnChildFromBreeding(level, mate);

        // only a pairing of two Berkian sheep earns it
        if (owner != null && mate instanceof BerkianSheep) {
            awardAdvancement(owner, "lamb_chop");
        }
    }

    // ── the flock as this sheep understands it ──────────────────────────────

    @Nullable
    public UUID flockId() {
        return flockId;
    }

    /** Whether this sheep leads its flock: the flock id is its own UUID. */
    public boolean isFlockLeader() {
        // The leader is the sheep whose own UUID became the flock id. Members carry the same id,
        // but their UUIDs differ from it.
        return flockId != null && flockId.equals(getUUID());
    }

    /** The flock's size limit at the moment it joined. */
    public int flockCap() {
        return flockCap;
    }

    public long joinedAt() {
        return joinedAt;
    }

    /** Leaving a flock ({@code id == null}) also clears its shelter and ring place. */
    public void setFlock(@Nullable UUID id, int cap, long when) {
        this.flockId = id;
        this.flockCap = cap;
        this.joinedAt = when;
        // Only leaving a flock resets the ring and shelter. Moving from one flock to another keeps
        // them.
        if (id == null) {
            this.shelter = null;
            this.ringCentre = null;
            this.ringSlot = -1;
        }
    }

    /** Which slot on the ring it holds. */
    public int ringSlot() {
        return ringSlot;
    }

    public void setRingSlot(int slot) {
        this.ringSlot = slot;
    }

    /** Where the ring is centred. */
    @Nullable
    public Vec3 ringCentre() {
        return ringCentre;
    }

    public void setRingCentre(@Nullable Vec3 centre) {
        this.ringCentre = centre;
    }

    public boolean wasKicked() {
        return kicked;
    }

    public void setKicked(boolean kicked) {
        this.kicked = kicked;
    }

    /** The earliest it may kick again. */
    public long nextKickAt() {
        return nextKickAt;
    }

    public void setNextKickAt(long when) {
        this.nextKickAt = when;
    }

    /** Whether it is still staggered. */
    public boolean isStaggered() {
        // Compared against level game time, so the default of 0 means never staggered.
        return level().getGameTime() < staggeredUntil;
    }

    public void setStaggeredUntil(long when) {
        this.staggeredUntil = when;
    }

    /** Whether it is frightened; a frightened sheep moves faster. */
    public boolean isFrightened() {
        return frightened;
    }

    public void setFrightened(boolean frightened) {
        this.frightened = frightened;

        AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
        // Without the attribute the flag is still recorded, but the speed is left alone.
        if (speed == null) return;
        // the modifier has its own id, so removing it touches no other modifier
        speed.removeModifier(FRIGHT_SPEED_ID);
        if (frightened) {
            speed.addTransientModifier(FRIGHT_SPEED);
        }
    }

    private static final ResourceLocation FRIGHT_SPEED_ID =
            ResourceLocation.fromNamespaceAndPath("berksheepmod", "fright_speed_id");

    /**
     * ADD_MULTIPLIED_BASE adds 0.6 × base. With the base of 0.23 set in attributes(), that adds
     * 0.138, giving 0.368.
     */
    private static final AttributeModifier FRIGHT_SPEED = new AttributeModifier(
            FRIGHT_SPEED_ID, 0.6D, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);

    @Nullable
    public BlockPos shelter() {
        return shelter;
    }

    public void setShelter(@Nullable BlockPos spot) {
        this.shelter = spot;
    }

    @Override
    public void aiStep() {
        super.aiStep();

        // Saved before chewTicks changes this tick, for chewAmount.
        chewTicksBefore = chewTicks;
        // The head-eat scale is above 0 only while the head is lowered to graze.
        boolean grazing = getHeadEatPositionScale(0f) > 0f;
        if (wasGrazing && !grazing) {
            // it has just lifted its head, so it chews what it grazed
            chewTicks = CHEW_TICKS;
        } else if (chewTicks > 0) {
            chewTicks--;
        }
        wasGrazing = grazing;

        // keep the synced love flag in step with the server's
        if (!level().isClientSide && entityData.get(IN_LOVE) != isInLove()) {
            entityData.set(IN_LOVE, isInLove());
        }

        // a sheep in love keeps chewing the wheat it was fed
        if (entityData.get(IN_LOVE)) {
            // Pinned at CHEW_TICKS for as long as it is in love, so the chewing only runs down
            // once the love ends.
            chewTicks = CHEW_TICKS;
            chewingWheat = true;
        } else if (grazing) {
            // grazed from the ground
            chewingWheat = false;
        }

        // Clients only draw smoke and stop here. Everything below is server state.
        if (level().isClientSide) {
            if (entityData.get(EXPLOSIVE) && random.nextInt(6) == 0) {
                level().addParticle(ParticleTypes.SMOKE,
                        getRandomX(0.5D), getY(0.9D), getRandomZ(0.5D), 0.0D, 0.03D, 0.0D);
            }
            return;
        }

        if (fullTicks > 0) fullTicks--;

        // a by-hand feeding pays out once the chewing is done
        if (scalesOwed > 0 && chewTicks == 0) {
            payScales();
        }

        if (primedTicks > 0) primedTicks--;
        // Written only on a change. EXPLOSIVE follows primedTicks, so it clears by itself when the
        // gunpowder wears off.
        if (entityData.get(EXPLOSIVE) != primedTicks > 0) {
            entityData.set(EXPLOSIVE, primedTicks > 0);
        }
        // A fuse of 1 goes off this tick, while fuse is still above 0. A fuse of 0 never
        // decrements.
        if (fuse == 1) {
            detonate();
        } else if (fuse > 0) {
            fuse--;
        }
    }

    // ── gunpowder ───────────────────────────────────────────────────────────

    /** Whether it carries gunpowder. */
    public boolean isExplosive() {
        return entityData.get(EXPLOSIVE);
    }

    /** Feeding gunpowder makes the sheep explosive for {@link #PRIMED_TICKS}. */
    private InteractionResult feedGunpowder(Player player, ItemStack held) {
        // The client only reports success for the hand swing. Priming happens on the server.
        if (level().isClientSide) {
            return InteractionResult.SUCCESS;
        }

        primedTicks = PRIMED_TICKS;
        entityData.set(EXPLOSIVE, true);
        if (!player.getAbilities().instabuild) {
            // Creative players keep the item.
            held.shrink(1);
        }
        gameEvent(GameEvent.EAT, player);
        playSound(SoundEvents.GENERIC_EAT, 0.6F, 0.8F);
        playSound(SoundEvents.CREEPER_PRIMED, 0.4F, 1.6F);
        player.displayClientMessage(Component.translatable("message.berksheepmod.sheep.gunpowder"), true);
        return InteractionResult.CONSUME;
    }

    /** Explodes, lighting every explosive sheep within {@link #CHAIN_REACH}. */
    public void detonate() {
        // This returns early once the sheep is removed, so a second light or a second chain
        // reaching it does nothing. A sheep whose gunpowder wore off while its fuse was burning
        // still goes off.
        if (level().isClientSide || isRemoved() || (primedTicks <= 0 && fuse <= 0 && !isExplosive())) {
            return;
        }

        // Cleared before anything else runs, so nothing from here on treats this sheep as
        // explosive.
        primedTicks = 0;
        fuse = 0;
        entityData.set(EXPLOSIVE, false);

        // set off the explosive neighbours
        for (BerkianSheep other : level().getEntitiesOfClass(BerkianSheep.class,
                getBoundingBox().inflate(CHAIN_REACH), s -> s != this && s.isExplosive())) {
            // Neighbours are lit, not detonated, so the chain spreads over their 10–20 tick fuses
            // rather than recursing within this tick.
            other.light();
        }

        // Set before its own blast, so the death handling does not run if that blast reaches it.
        dead = true;
        level().explode(this, getX(), getY(0.5D), getZ(), BLAST, Level.ExplosionInteraction.MOB);
        // Removed whether or not the blast killed it.
        discard();
    }

    /** Lights the fuse for 10 to 20 ticks, unless it is already lit. */
    private void light() {
        if (fuse > 0) {
            return;
        }
        // nextInt(11) gives 0 to 10, so the fuse is 10 to 20 ticks.
        fuse = 10 + random.nextInt(11);
        playSound(SoundEvents.CREEPER_PRIMED, 1.0F, 1.2F);
    }

    /** An explosion lights an explosive sheep instead of hurting it. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (!level().isClientSide && isExplosive() && source.is(DamageTypeTags.IS_EXPLOSION)) {
            // A fuse that is already lit is not restarted, so repeated blasts cannot keep delaying
            // it.
            light();
            return false;
        }
        return super.hurt(source, amount);
    }

    /** Drops the owed scales and leaves it full for a while. */
    private void payScales() {
        // One stack of scalesOwed scales, which is 1 or 2.
        spawnAtLocation(new ItemStack(ModItems.DRAGON_SCALE.get(), scalesOwed));
        scalesOwed = 0;
        fullTicks = FULL_TICKS;
        // The pitch varies randomly between 0.8 and 1.2.
        playSound(SoundEvents.CHICKEN_EGG, 1.0f, (random.nextFloat() - random.nextFloat()) * 0.2f + 1f);
    }

    /**
     * Hand-feeds grass, paid out in scales once it has chewed: one, or two for
     * tall grass.
     */
    private InteractionResult feedGrass(Player player, ItemStack held) {
        // no feeding while it is chewing, full, or still owes scales
        if (isChewing() || fullTicks > 0 || scalesOwed > 0) {
            // These checks come before the side check, so the client and the server agree on PASS.
            return InteractionResult.PASS;
        }
        if (level().isClientSide) {
            return InteractionResult.SUCCESS;
        }

        // Any other scale food counts as short grass.
        scalesOwed = held.is(Items.TALL_GRASS) ? 2 : 1;
        if (!player.getAbilities().instabuild) {
            held.shrink(1);
        }

        // let clients show the chewing too
        chewTicks = CHEW_TICKS;
        chewingWheat = false;
        // chewTicks is not synced, so clients learn of the feeding from this event.
        level().broadcastEntityEvent(this, ATE_FROM_HAND);

        gameEvent(GameEvent.EAT, player);
        playSound(SoundEvents.GENERIC_EAT, 0.6F, 1.2F);
        return InteractionResult.CONSUME;
    }

    @Override
    public void handleEntityEvent(byte id) {
        // 18: it fell in love, having been fed wheat
        if (id == 18) {
            // The server's love state arrives separately through IN_LOVE. This starts the
            // chewing on the client and lets vanilla show the hearts.
            chewTicks = CHEW_TICKS;
            chewingWheat = true;
            super.handleEntityEvent(id);
        } else if (id == ATE_FROM_HAND) {
            chewTicks = CHEW_TICKS;
            chewingWheat = false;
        } else {
            super.handleEntityEvent(id);
        }
    }

    public boolean isChewing() {
        return chewTicks > 0;
    }

    /** What the mouthful it is chewing was eaten from: wheat when fed for breeding, grass otherwise. */
    public ItemStack mouthful() {
        // The same shared stack is returned to every caller, so it must not be modified.
        return chewingWheat ? WHEAT_MOUTHFUL : GRASS_MOUTHFUL;
    }

    private static final ItemStack WHEAT_MOUTHFUL = new ItemStack(Items.WHEAT);
    private static final ItemStack GRASS_MOUTHFUL = new ItemStack(Items.SHORT_GRASS);

    /**
     * How much of the mouthful is still showing, from 1 down to 0 over the last
     * {@link #CHEW_FADE} ticks of chewing.
     */
    public float chewAmount(float partialTick) {
        // For example, with chewTicksBefore 5, chewTicks 4 and partialTick 0.5, left is 4.5,
        // giving 4.5 / 8 ≈ 0.56. Early on, left is near 50 and the result is capped at 1.
        float left = Mth.lerp(partialTick, chewTicksBefore, chewTicks);
        if (left <= 0f) return 0f;
        return Math.min(1f, left / CHEW_FADE);
    }

    // ── appearance ──────────────────────────────────────────────────────────

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(PAINT_1, BARE);
        builder.define(PAINT_2, BARE);
        builder.define(PAINT_3, BARE);
        builder.define(IN_LOVE, false);
        builder.define(EXPLOSIVE, false);
    }

    private static EntityDataAccessor<Byte> slotOf(WoolArea area) {
        return switch (area) {
            // The fleece has no paint slot, so callers must handle FLEECE before asking for one.
            case FLEECE -> throw new IllegalArgumentException("the fleece is Sheep's own colour");
            case PATCH_1 -> PAINT_1;
            case PATCH_2 -> PAINT_2;
            case PATCH_3 -> PAINT_3;
        };
    }

    /**
     * What an area is currently wearing, or {@code null} for no paint. For the
     * fleece this is the sheep's own colour.
     */
    @Nullable
    public DyeColor colourOf(WoolArea area) {
        if (area == WoolArea.FLEECE) {
            return getColor();
        }

        byte id = entityData.get(slotOf(area));
        // Any negative byte reads as bare. DyeColor ids are small enough to fit a byte.
        return id < 0 ? null : DyeColor.byId(id);
    }

    /** Whether the fleece is the sheep's own and cannot be painted. */
    public boolean hasNaturalCoat() {
        return false;
    }

    /** What an area shows: white for a natural fleece, otherwise {@link #colourOf}. */
    @Nullable
    public DyeColor tintOf(WoolArea area) {
        return area == WoolArea.FLEECE && hasNaturalCoat() ? DyeColor.WHITE : colourOf(area);
    }

    /** {@code null} takes a patch's paint off; the fleece ignores it. */
    public void setColour(WoolArea area, @Nullable DyeColor colour) {
        if (area == WoolArea.FLEECE) {
            if (colour != null) {
                // A null colour leaves the fleece as it is.
                setColor(colour);
            }
            return;
        }

        entityData.set(slotOf(area), colour == null ? BARE : (byte) colour.getId());
    }

    @Override
    public void setColor(DyeColor colour) {
        // the fleece only takes the colours WoolArea allows; anything else is white
        super.setColor(WoolArea.fleeceTakes(colour) ? colour : DyeColor.WHITE);
    }

    // ── what tickles it, and letting it be tickled ──────────────────────────

    /**
     * <ul>
     *   <li>a vanilla {@link DyeItem} is refused with a message;
     *   <li>a dragon paint ({@link DragonPaints}) colours the fleece;
     *   <li>grass is fed for scales;
     *   <li>gunpowder makes it explosive.
     * </ul>
     *
     * <p>Anything else goes to vanilla.
     */
    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);

        // Checked first, so a vanilla dye never reaches Sheep's own dyeing.
        if (held.getItem() instanceof DyeItem) {
            return refuse(player, "message.berksheepmod.sheep.wants_paint");
        }

        // The order matters: paint, then grass, then gunpowder, and only then wheat and vanilla
        // handling.
        DyeColor painting = DragonPaints.colourOf(held);
        if (painting != null) {
            return paintCoat(player, held, painting);
        }

        if (SCALE_FOOD.test(held)) {
            return feedGrass(player, held);
        }

        if (held.is(Items.GUNPOWDER)) {
            return feedGunpowder(player, held);
        }

        // Award before super.mobInteract(), which consumes the wheat and starts
        // the love, so that canFallInLove() still holds.
        if (player instanceof ServerPlayer serverPlayer
                && isFood(held)
                && getAge() == 0
                && canFallInLove()
                && aloneForBreeding()) {
            awardAdvancement(serverPlayer, STRANGE_TASTES);
        }

        return super.mobInteract(player, hand);
    }

    /**
     * Paints the fleece {@code colour}.
     *
     * <p>If it is already that colour nothing is consumed. A natural or shorn
     * fleece, or a colour the fleece cannot take, is refused with a message.
     */
    private InteractionResult paintCoat(Player player, ItemStack held, DyeColor colour) {
        // The server alone decides. The client just reports success for the hand swing.
        if (level().isClientSide) return InteractionResult.SUCCESS;

        if (hasNaturalCoat()) {
            return refuse(player, "message.berksheepmod.sheep.natural_fleece");
        }

        if (!WoolArea.fleeceTakes(colour)) {
            return refuse(player, "message.berksheepmod.sheep.fleece_colour");
        }

        if (isSheared()) {
            return refuse(player, "message.berksheepmod.brush.shorn");
        }

        // Reached only after the refusals, so repainting the same colour is silent and consumes
        // nothing.
        if (getColor() == colour) {
            return InteractionResult.PASS;
        }

        // setColor filters through WoolArea.fleeceTakes, which this colour has already passed.
        setColor(colour);

        // painting a fleece black earns its own advancement
        if (colour == DyeColor.BLACK && player instanceof ServerPlayer serverPlayer) {
            awardAdvancement(serverPlayer, CHEATING_IS_NOT_ALLOWED);
        }

        if (!player.getAbilities().instabuild) {
            held.shrink(1);
        }
        level().playSound(null, this, SoundEvents.DYE_USE, SoundSource.PLAYERS, 1f, 1f);
        return InteractionResult.CONSUME;
    }

    /**
     * Gets the paint off, patches and fleece alike, and says whether there was
     * any.
     */
    public boolean stripPaint() {
        // a painted fleece is any fleece that is not natural and not white
        boolean coat = !hasNaturalCoat() && getColor() != DyeColor.WHITE;

        // Returns false only when there is nothing to strip at all.
        if (!hasPaint() && !coat) {
            return false;
        }

        for (WoolArea area : WoolArea.PATCHES) {
            setColour(area, null);
        }
        if (coat) {
            // The fleece goes back to white only when it carried paint.
            setColor(DyeColor.WHITE);
        }
        return true;
    }

    private InteractionResult refuse(Player player, String message) {
        if (!level().isClientSide) {
            player.displayClientMessage(Component.translatable(message), true);
        }
        // SUCCESS on the client and CONSUME on the server, so a refusal still ends the
        // interaction.
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    /** Whether any patch is painted. */
    public boolean hasPaint() {
        for (WoolArea area : WoolArea.PATCHES) {
            if (colourOf(area) != null) {
                return true;
            }
        }
        return false;
    }

    /** Shearing takes the patches off too, dropped as a target item. */
    @Override
    public List<ItemStack> onSheared(@Nullable Player player, ItemStack shears, Level level,
            BlockPos pos) {
        // The patches are taken before super builds the fleece drops. The client never strips
        // paint: its synced slots follow the server.
        ItemStack coats = level.isClientSide ? ItemStack.EMPTY : takeTarget();

        List<ItemStack> drops = super.onSheared(player, shears, level, pos);
        if (coats.isEmpty()) {
            return drops;
        }

        // A new list, so the one super returned is never modified.
        List<ItemStack> all = new ArrayList<>(drops);
        all.add(coats);
        return all;
    }

    /** As {@link #onSheared}, for shearing that comes through this method. */
    @Override
    public void shear(SoundSource source) {
        // The patches are taken before the vanilla shear, so they drop alongside the wool.
        ItemStack coats = takeTarget();
        super.shear(source);

        if (!coats.isEmpty()) {
            spawnAtLocation(coats, 1.0f);
        }
    }

    /**
     * Takes the patches off and returns them as a dragon target item, or an
     * empty stack if none is painted.
     */
    private ItemStack takeTarget() {
        if (!hasPaint()) {
            return ItemStack.EMPTY;
        }

        // The array follows the order of WoolArea.PATCHES, and each slot is read before it is
        // cleared.
        DyeColor[] coats = new DyeColor[WoolArea.PATCHES.size()];
        for (int i = 0; i < coats.length; i++) {
            WoolArea area = WoolArea.PATCHES.get(i);
            coats[i] = colourOf(area);
            setColour(area, null);
        }

        // The fleece colour is passed as it is when sheared, alongside the patch colours.
        return DragonTargetItem.of(colourOf(WoolArea.FLEECE), coats);
    }

    // ── saving ──────────────────────────────────────────────────────────────

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        for (WoolArea area : WoolArea.PATCHES) {
            // Raw slot bytes are saved, BARE included, so a bare patch round-trips as -1.
            tag.putByte(key(area), entityData.get(slotOf(area)));
        }
        if (scalesOwed > 0) {
            tag.putInt("ScalesOwed", scalesOwed);
        }
        if (fullTicks > 0) {
            tag.putInt("FullTicks", fullTicks);
        }
        if (primedTicks > 0) {
            tag.putInt("GunpowderTicks", primedTicks);
        }
        if (fuse > 0) {
            tag.putInt("Fuse", fuse);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        for (WoolArea area : WoolArea.PATCHES) {
            String key = key(area);
            // A missing key reads as bare rather than as byte 0, which would be a colour id.
            entityData.set(slotOf(area), tag.contains(key) ? tag.getByte(key) : BARE);
        }
        // The missing int keys read as 0, which matches saving them only when they are positive.
        scalesOwed = tag.getInt("ScalesOwed");
        fullTicks = tag.getInt("FullTicks");
        primedTicks = tag.getInt("GunpowderTicks");
        fuse = tag.getInt("Fuse");
        // EXPLOSIVE is rebuilt from primedTicks. A saved fuse still goes off, because detonate
        // accepts fuse > 0.
        entityData.set(EXPLOSIVE, primedTicks > 0);
    }

    private static String key(WoolArea area) {
        // One key per patch, built from its rank.
        return "Paint" + area.rank();
    }

    // ── attributes ──────────────────────────────────────────────────────────

    public static AttributeSupplier.Builder attributes() {
        return Sheep.createAttributes()
                .add(Attributes.MAX_HEALTH, 16.0)
                .add(Attributes.MOVEMENT_SPEED, 0.23D);
    }

    // ── breeding ────────────────────────────────────────────────────────────

    @Override
    @Nullable
    public Sheep getBreedOffspring(ServerLevel level, AgeableMob partner) {
        BerkianSheep baby = ModEntities.BERKIAN_SHEEP.get().create(level);
        // The lamb's colour passes through setColor's filter, so a colour the fleece cannot take
        // becomes white.
        if (baby != null && partner instanceof Sheep) {
            // the lamb takes this sheep's colour
            baby.setColor(this.getColor());
        }
        return baby;
    }

    // ── spawn ───────────────────────────────────────────────────────────────

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
            MobSpawnType type, @Nullable SpawnGroupData data) {
        SpawnGroupData spawnData = super.finalizeSpawn(level, difficulty, type, data);
        // Set after super, overriding whatever fleece colour vanilla picked at spawn.
        this.setColor(DyeColor.WHITE);
        return spawnData;
    }
}
