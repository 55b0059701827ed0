// Stand-in for Minecraft's LivingEntity (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.neoforged.neoforge.common.EffectCure;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new HashMap<>();
    private float health;
    private float absorptionAmount;
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    public float xxa, yya, zza;
    public int hurtTime, deathTime;
    protected int autoSpinAttackTicks;
    private float swimAmount, swimAmountO;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    protected boolean dead;
    protected boolean jumping;
    private float speed;
    @Nullable private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private boolean fallFlying;
    @Nullable private InteractionHand usingHand;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE).add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS).add(Attributes.MAX_ABSORPTION);
    }

    /**
     * Nothing is defined for syncing here; in Minecraft health is synced entity data, while here
     * it is a plain field.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) { }
    @Override
    public void addAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        tag.put("attributes", attributes.save());
        tag.putFloat("Health", getHealth());
        tag.putFloat("AbsorptionAmount", absorptionAmount);
    }
    @Override
    public void readAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        if (tag.contains("attributes", net.minecraft.nbt.Tag.TAG_LIST)) attributes.load(tag.getList("attributes", net.minecraft.nbt.Tag.TAG_COMPOUND));
        // Health is taken as saved, without setHealth's clamp to 0..max health, unlike Minecraft,
        // which reads it through setHealth.
        if (tag.contains("Health")) health = tag.getFloat("Health");
        absorptionAmount = tag.getFloat("AbsorptionAmount");
    }

    // equipment: kept by the kinds that have slots
    public abstract Iterable<ItemStack> getArmorSlots();
    public abstract ItemStack getItemBySlot(EquipmentSlot slot);
    public abstract void setItemSlot(EquipmentSlot slot, ItemStack stack);
    public abstract HumanoidArm getMainArm();
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
    public ItemStack getItemInHand(InteractionHand hand) { return getItemBySlot(getSlotForHand(hand)); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { setItemSlot(getSlotForHand(hand), stack); }
    public static EquipmentSlot getSlotForHand(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND; }
    // equipment in the save, as mobs and armour stands keep it: the armour from feet to head, then the hands
    private static final EquipmentSlot[] ARMOR_SLOTS = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD};
    private static final EquipmentSlot[] HAND_SLOTS = {EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND};
    protected void saveEquipment(net.minecraft.nbt.CompoundTag tag) {
        tag.put("ArmorItems", saveSlots(ARMOR_SLOTS));
        tag.put("HandItems", saveSlots(HAND_SLOTS));
    }
    protected void readEquipment(net.minecraft.nbt.CompoundTag tag) {
        readSlots(tag.getList("ArmorItems", net.minecraft.nbt.Tag.TAG_COMPOUND), ARMOR_SLOTS);
        readSlots(tag.getList("HandItems", net.minecraft.nbt.Tag.TAG_COMPOUND), HAND_SLOTS);
    }
    private net.minecraft.nbt.ListTag saveSlots(EquipmentSlot[] slots) {
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        for (EquipmentSlot slot : slots) list.add(getItemBySlot(slot).saveOptional(registryAccess()));
        return list;
    }
    private void readSlots(net.minecraft.nbt.ListTag list, EquipmentSlot[] slots) {
        for (int i = 0; i < Math.min(list.size(), slots.length); i++) setItemSlot(slots[i], ItemStack.parseOptional(registryAccess(), list.getCompound(i)));
    }

    // health
    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0, Math.min(health, getMaxHealth())); }
    public final float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    /**
     * No NeoForge LivingHealEvent is posted here, unlike Minecraft's heal, so no listener can
     * change or cancel the amount.
     */
    public void heal(float amount) { if (getHealth() > 0) setHealth(getHealth() + amount); }
    public float getAbsorptionAmount() { return absorptionAmount; }
    /** Absorption is kept between 0 and the MAX_ABSORPTION attribute, which is 0 unless something raises it. */
    public void setAbsorptionAmount(float amount) { absorptionAmount = Math.max(0, Math.min(amount, (float) getAttributeValue(Attributes.MAX_ABSORPTION))); }
    public boolean isDeadOrDying() { return getHealth() <= 0; }
    @Override
    public boolean isAlive() { return !isRemoved() && getHealth() > 0; }
    /** A living entity can be aimed at (and hit) until it is removed. */
    @Override public boolean isPickable() { return !isRemoved(); }
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Unlike Minecraft, there are no invulnerability ticks after a hit and no armour,
        // enchantment or resistance reduction, so every accepted blow lands in full.
        if (isInvulnerableTo(source) || level().isClientSide || isDeadOrDying()) return false;
        LivingIncomingDamageEvent incoming = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (incoming.isCanceled()) return false;
        if (source.getEntity() instanceof LivingEntity attacker) setLastHurtByMob(attacker);
        amount = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, source, incoming.getAmount())).getNewDamage();
        float left = amount - absorptionAmount;
        absorptionAmount = Math.max(0, absorptionAmount - amount);
        if (left > 0) setHealth(getHealth() - left);
        hurtTime = 10;
        if (isDeadOrDying()) die(source);
        return true;
    }
    /** A living thing is killed by the generic kill damage, so it dies as from any other blow. */
    @Override
    public void kill() { hurt(damageSources().genericKill(), Float.MAX_VALUE); }
    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        dead = true;
        // Minecraft leaves a dead body for 20 ticks of deathTime before removing it; here
        // non-players are removed at once.
        if (level() instanceof ServerLevel server) {
            dropAllDeathLoot(server, source);
            // A player's body lies in its level until its 20 ticks are up (ServerPlayer.tick) or the respawn takes it.
            if (!(this instanceof net.minecraft.world.entity.player.Player)) remove(RemovalReason.KILLED);
        }
    }
    /**
     * Only the loot table is rolled here; Minecraft also drops experience and equipment.
     */
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        List<ItemEntity> drops = new ArrayList<>();
        LootParams params = new LootParams.Builder(level).withParameter(LootContextParams.THIS_ENTITY, this)
                .withParameter(LootContextParams.ORIGIN, position()).withParameter(LootContextParams.DAMAGE_SOURCE, source).create(LootContextParamSets.ENTITY);
        level.getServer().reloadableRegistries().getLootTable(getLootTable())
                .getRandomItems(params, stack -> drops.add(new ItemEntity(level, getX(), getY(), getZ(), stack)));
        boolean recentlyHit = lastHurtByMob instanceof net.minecraft.world.entity.player.Player && tickCount - lastHurtByMobTimestamp < 100;
        LivingDropsEvent event = NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, recentlyHit));
        if (!event.isCanceled()) event.getDrops().forEach(level::addFreshEntity);
    }
    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        LivingFallEvent event = NeoForge.EVENT_BUS.post(new LivingFallEvent(this, distance, multiplier));
        if (event.isCanceled()) return false;
        // The safe distance is fixed at 3 and no fall attributes are read, unlike Minecraft's
        // SAFE_FALL_DISTANCE and FALL_DAMAGE_MULTIPLIER; 5.5 blocks at multiplier 1 gives
        // ceil(2.5) = 3 damage.
        int damage = (int) Math.ceil((event.getDistance() - 3.0F) * event.getDamageMultiplier());
        if (damage <= 0) return false;
        hurt(source, damage);
        return true;
    }
    public void knockback(double strength, double x, double z) {
        LivingKnockBackEvent event = NeoForge.EVENT_BUS.post(new LivingKnockBackEvent(this, (float) strength));
        if (event.isCanceled()) return;
        strength = event.getStrength() * (1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
        if (strength <= 0) return;
        hasImpulse = true;
        double len = Math.sqrt(x * x + z * z);
        if (len < 1.0E-7) return;
        double mx = x / len * strength, mz = z / len * strength;
        var m = getDeltaMovement();
        setDeltaMovement(m.x / 2 - mx, onGround() ? Math.min(0.4, m.y / 2 + strength) : m.y, m.z / 2 - mz);
    }
    @Nullable public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }
    public void setLastHurtByMob(@Nullable LivingEntity mob) { lastHurtByMob = mob; lastHurtByMobTimestamp = tickCount; }
    public ResourceKey<LootTable> getLootTable() { return getType().getDefaultLootTable(); }

    // attributes
    public AttributeMap getAttributes() { return attributes; }
    @Nullable public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }
    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }

    // effects
    public Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }
    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect); }
    @Nullable public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect); }
    public final boolean addEffect(MobEffectInstance effect) { return addEffect(effect, null); }
    public boolean addEffect(MobEffectInstance effect, @Nullable Entity source) {
        MobEffectInstance old = activeEffects.get(effect.getEffect());
        // Effects here add no attribute modifiers and post no events, unlike Minecraft's, where
        // speed, for one, changes movement speed.
        if (old == null) { activeEffects.put(effect.getEffect(), effect); return true; }
        return old.update(effect);
    }
    protected void tickEffects() {
        activeEffects.values().removeIf(e -> !e.tick(this, () -> { }));
    }

    // movement and state
    public boolean canAttack(LivingEntity target) { return !(target instanceof net.minecraft.world.entity.player.Player p && p.isCreative()) && target.isAlive(); }
    /**
     * Empty here; Minecraft's swing starts the arm animation and sends it to watching players.
     */
    public void swing(InteractionHand hand) { }
    public void setZza(float zza) { this.zza = zza; }
    /**
     * Both sounds are null here, where Minecraft returns its generic hurt and death sounds.
     */
    @Nullable protected SoundEvent getHurtSound(DamageSource source) { return null; }
    @Nullable protected SoundEvent getDeathSound() { return null; }
    public float getVoicePitch() { return isBaby() ? (random.nextFloat() - random.nextFloat()) * 0.2F + 1.5F : (random.nextFloat() - random.nextFloat()) * 0.2F + 1.0F; }
    public boolean hasItemInSlot(EquipmentSlot slot) { return !getItemBySlot(slot).isEmpty(); }
    /** Eats the food: its effects (server side, by their odds), then one item is used up. */
    public ItemStack eat(Level level, ItemStack food, net.minecraft.world.food.FoodProperties properties) {
        if (!level.isClientSide) {
            for (net.minecraft.world.food.FoodProperties.PossibleEffect e : properties.effects()) {
                if (level.random.nextFloat() < e.probability()) addEffect(e.effect());
            }
        }
        food.consume(1, this);
        return food;
    }

    public boolean removeEffectsCuredBy(EffectCure cure) {
        return activeEffects.values().removeIf(e -> e.getCures().contains(cure));
    }
    public void setSpeed(float speed) { this.speed = speed; }
    public void setJumping(boolean jumping) { this.jumping = jumping; }
    @Override
    public float getYHeadRot() { return yHeadRot; }
    @Override
    public void setYHeadRot(float rot) { yHeadRot = rot; }
    public boolean isBaby() { return false; }
    /**
     * Always false here; Minecraft checks the type's can-breathe-under-water tag.
     */
    public boolean canBreatheUnderwater() { return false; }
    public boolean isFallFlying() { return fallFlying; }
    protected void setFallFlying(boolean flying) { fallFlying = flying; }
    public boolean isUsingItem() { return usingHand != null; }
    /** Starts using the held item: it is used for its use duration, then finished, unless let go or swapped first. */
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        useItem = stack;
        useItemRemaining = stack.getItem().getUseDuration(stack, this);
        usingHand = hand;
    }
    public ItemStack getUseItem() { return useItem; }
    public int getUseItemRemainingTicks() { return useItemRemaining; }
    /** One tick of use: the count runs down while the same item stays in the hand; at naught the item is finished. */
    private void updatingUsingItem() {
        if (!isUsingItem()) return;
        ItemStack held = getItemInHand(usingHand);
        if (held.isEmpty() || held.getItem() != useItem.getItem()) { stopUsingItem(); return; }
        // Item.onUseTick is never called during use here, unlike Minecraft.
        useItem = held;
        // The server finishes the use; a client's copy just lets go when the count runs out.
        if (--useItemRemaining <= 0) {
            if (!level().isClientSide) completeUsingItem();
            else stopUsingItem();
        }
    }
    protected void completeUsingItem() {
        InteractionHand hand = usingHand;
        ItemStack result = useItem.getItem().finishUsingItem(useItem, level(), this);
        if (result != useItem) setItemInHand(hand, result);
        stopUsingItem();
    }
    /** The user lets go of the item in use (the server runs it on the player's release action). */
    public void releaseUsingItem() {
        if (!useItem.isEmpty()) useItem.getItem().releaseUsing(useItem, level(), this, useItemRemaining);
        stopUsingItem();
    }
    public boolean isAutoSpinAttack() { return autoSpinAttackTicks > 0; }
    public float getSwimAmount(float partialTick) { return swimAmountO + (swimAmount - swimAmountO) * partialTick; }
    public void stopUsingItem() { usingHand = null; useItem = ItemStack.EMPTY; useItemRemaining = 0; }
    public void aiStep() {
        if (!isNoGravity()) setDeltaMovement(getDeltaMovement().add(0, -0.08, 0));
        move(MoverType.SELF, getDeltaMovement());
        var m = getDeltaMovement();
        // Walking input (xxa, zza) is ignored and friction is fixed: 0.546 on any ground, the
        // figure Minecraft gets for an ordinary block's 0.6 slipperiness times 0.91.
        float friction = onGround() ? 0.546F : 0.91F;
        setDeltaMovement(m.x * friction, m.y * 0.98, m.z * friction);
    }
    @Override
    public void tick() {
        super.tick();
        yBodyRotO = yBodyRot; yHeadRotO = yHeadRot;
        swimAmountO = swimAmount;
        swimAmount = isSwimming() ? Math.min(1.0F, swimAmount + 0.09F) : Math.max(0.0F, swimAmount - 0.09F);
        if (autoSpinAttackTicks > 0) autoSpinAttackTicks--;
        if (hurtTime > 0) hurtTime--;
        if (!level().isClientSide) tickEffects();
        updatingUsingItem();
        aiStep();
    }
}
