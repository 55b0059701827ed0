// Stand-in for Minecraft's Player (1.21.1 API, NeoForge 21.1): only what berksheepmod calls.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.Collection;
import java.util.List;
import java.util.OptionalInt;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stat;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;

public abstract class Player extends LivingEntity {
    /** The bobber this player has out, if any. */
    @javax.annotation.Nullable public net.minecraft.world.entity.projectile.FishingHook fishing;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    protected net.minecraft.world.food.FoodData foodData = new net.minecraft.world.food.FoodData();
    private final GameProfile gameProfile;
    public final net.minecraft.world.inventory.InventoryMenu inventoryMenu = new net.minecraft.world.inventory.InventoryMenu(inventory, true, this);
    /** The open menu: the inventory menu when no other is open. */
    public AbstractContainerMenu containerMenu = inventoryMenu;

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = profile;
        this.uuid = profile.getId();
        moveTo(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, yRot, 0.0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.ATTACK_SPEED).add(Attributes.MOVEMENT_SPEED, 0.1F)
                .add(Attributes.BLOCK_INTERACTION_RANGE, 4.5).add(Attributes.ENTITY_INTERACTION_RANGE, 3.0);
    }

    /**
     * Never a spectator here, and creative means the instabuild ability; the game's players answer
     * both from their game mode.
     */
    @Override
    public boolean isSpectator() { return false; }
    public boolean isCreative() { return abilities.instabuild; }
    public boolean isLocalPlayer() { return false; }
    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        cooldowns.tick();
        attackStrengthTicker++;
        super.tick();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    private final net.minecraft.world.item.ItemCooldowns cooldowns = new net.minecraft.world.item.ItemCooldowns();
    private int attackStrengthTicker;

    // The player's right-click on an entity: the mods hear of it first, then the entity, then the held item.
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        if (isSpectator()) return InteractionResult.PASS;
        // A click on the point the look meets on the target's box goes first, as the specific interaction.
        Vec3 eye = getEyePosition();
        Vec3 hit = target.getBoundingBox().clip(eye, eye.add(getLookAngle().scale(entityInteractionRange()))).orElse(null);
        if (hit != null) {
            // The game posts this event from its network handling and then calls the target's
            // interactAt; here the point comes from the look ray, and interactAt is never called.
            PlayerInteractEvent.EntityInteractSpecific at = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteractSpecific(this, hand, target, hit.subtract(target.position())));
            if (at.isCanceled() && at.getCancellationResult().consumesAction()) return at.getCancellationResult();
        }
        PlayerInteractEvent.EntityInteract event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(this, hand, target));
        if (event.isCanceled()) return event.getCancellationResult();
        ItemStack held = getItemInHand(hand);
        InteractionResult result = target.interact(this, hand);
        if (result.consumesAction()) return result;
        if (!held.isEmpty() && target instanceof LivingEntity living) {
            // Creative mode does not keep the held count here, and an emptied stack is cleared
            // even in creative, unlike the game.
            InteractionResult used = held.getItem().interactLivingEntity(held, this, living, hand);
            if (used.consumesAction()) {
                if (held.isEmpty()) setItemInHand(hand, ItemStack.EMPTY);
                return used;
            }
        }
        return InteractionResult.PASS;
    }
    // The player's left-click on an entity: the mods may stop it, else the hand's attack damage lands, scaled by the charge
    // (read here, before the click's swing spends it): a fifth at none, in full once charged.
    public void attack(Entity target) {
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, target)).isCanceled()) return;
        if (!target.isAttackable()) return;
        // The game's attack resets the charge itself and its swing only animates the arm; here
        // only swing resets it.
        float charge = getAttackStrengthScale(0.5F);
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * (0.2F + charge * charge * 0.8F);
        // No crits, sweeps, knockback or enchantment bonus as in the game.
        if (damage > 0.0F) target.hurt(damageSources().playerAttack(this), damage);
    }

    public GameProfile getGameProfile() { return gameProfile; }
    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public net.minecraft.world.food.FoodData getFoodData() { return foodData; }
    /** A player eats when hungry, always-edible food at any time, and anything when invulnerable (creative). */
    public boolean canEat(boolean canAlwaysEat) { return abilities.invulnerable || canAlwaysEat || foodData.needsFood(); }
    @Override
    public ItemStack eat(Level level, ItemStack food, net.minecraft.world.food.FoodProperties properties) {
        foodData.eat(properties);
        return super.eat(level, food, properties);
    }
    public net.minecraft.world.item.ItemCooldowns getCooldowns() { return cooldowns; }
    @Override
    public Component getName() { return Component.literal(gameProfile.getName()); }
    /** The attack's charge: none just after a swing, full once 20 / attack speed ticks have passed. */
    public float getAttackStrengthScale(float partialTick) {
        return net.minecraft.util.Mth.clamp((attackStrengthTicker + partialTick) * (float) getAttributeValue(Attributes.ATTACK_SPEED) / 20.0F, 0.0F, 1.0F);
    }
    /** A swing of the arm spends the attack's charge. */
    @Override
    public void swing(InteractionHand hand) { attackStrengthTicker = 0; }
    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }
    public boolean hasPermissions(int level) { return false; }
    public void displayClientMessage(Component message, boolean actionBar) { }
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) { }
    public void awardStat(Stat<?> stat) { awardStat(stat, 1); }
    public void awardStat(Stat<?> stat, int amount) { }
    public void awardStat(ResourceLocation stat) { }
    public int awardRecipes(Collection<RecipeHolder<?>> recipes) { return 0; }
    public OptionalInt openMenu(@Nullable MenuProvider provider) { return OptionalInt.empty(); }
    public void closeContainer() { containerMenu = inventoryMenu; }
    public double blockInteractionRange() { return getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE); }
    public double entityInteractionRange() { return getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE); }
    /**
     * Answers from the build ability alone; the game also lets adventure-mode players place a
     * stack whose can-place-on rule matches.
     */
    public boolean mayUseItemAt(BlockPos pos, Direction face, ItemStack stack) { return abilities.mayBuild; }
    public boolean mayBuild() { return abilities.mayBuild; }
    public boolean addItem(ItemStack stack) { return inventory.add(stack); }
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) { return drop(stack, false, includeThrowerName); }
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean throwRandomly, boolean retainOwnership) {
        if (stack.isEmpty()) return null;
        // The game throws along the look and records the thrower; here it gets a small random
        // push, no thrower, and throwRandomly is ignored.
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3F, getZ(), stack);
        item.setPickUpDelay(40);
        level().addFreshEntity(item);
        return item;
    }
    public void startFallFlying() { setFallFlying(true); }
    public void stopFallFlying() { setFallFlying(false); }

    @Override
    public Iterable<ItemStack> getArmorSlots() { return inventory.armor; }
    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            case BODY -> ItemStack.EMPTY;
            default -> inventory.armor.get(slot.ordinal() - 2);
        };
    }
    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.setItem(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            case BODY -> { }
            default -> inventory.armor.set(slot.ordinal() - 2, stack);
        }
    }
    @Override
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the selected slot is written; the game also saves inventory contents, abilities,
        // food and experience.
        tag.putInt("SelectedItemSlot", inventory.selected);
    }
    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        inventory.selected = tag.getInt("SelectedItemSlot");
    }
}
