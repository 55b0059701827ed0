// Stand-in for Minecraft's Item (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.ItemAbility;

public class Item implements ItemLike {
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    private final int maxStackSize;
    private final int maxDamage;
    private final FoodProperties food;
    private final Item craftingRemainingItem;
    private String descriptionId;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.food = properties.food;
        this.craftingRemainingItem = properties.craftingRemainingItem;
    }

    @Override public Item asItem() { return this; }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        FoodProperties food = stack.getFoodProperties(player);
        if (food == null) return InteractionResultHolder.pass(stack);
        // Food is eaten over time: the use starts when the player may eat it.
        if (!player.canEat(food.canAlwaysEat())) return InteractionResultHolder.fail(stack);
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }

    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    protected static BlockHitResult getPlayerPOVHitResult(Level level, Player player, ClipContext.Fluid fluid) {
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getViewVector(1.0F).scale(player.blockInteractionRange()));
        return level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, fluid, player));
    }

    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        FoodProperties food = stack.getFoodProperties(entity);
        return food != null ? entity.eat(level, stack, food) : stack;
    }

    /** The user let go before the use ran out, with {@code timeLeft} ticks still to go. */
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {}

    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {}

    public boolean canAttackBlock(BlockState state, Level level, BlockPos pos, Player player) { return true; }

    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        FoodProperties food = stack.getFoodProperties(entity);
        return food != null ? food.eatDurationTicks() : 0;
    }

    /**
     * An item with no tool data passes here for any block that needs no tool; in the game this is
     * true only when the stack's tool component marks the block correct, and blocks needing no
     * tool are let through by the player's own check.
     */
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) { return !state.requiresCorrectToolForDrops(); }

    /** How fast the stack breaks the block (a bare hand: 1). */
    public float getDestroySpeed(ItemStack stack, BlockState state) { return 1.0F; }

    /** The stack has broken a block; a tool wears here. Whether it counts as a use. */
    public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) { return false; }

    /**
     * Reads the item's own food, not the stack's; the game checks whether the stack carries a food
     * component.
     */
    public UseAnim getUseAnimation(ItemStack stack) { return getFoodProperties() != null ? UseAnim.EAT : UseAnim.NONE; }

    public int getEnchantmentValue() { return 0; }

    public boolean canPerformAction(ItemStack stack, ItemAbility ability) { return false; }

    public boolean isEnchantable(ItemStack stack) { return maxStackSize == 1 && maxDamage > 0; }

    public boolean isFoil(ItemStack stack) { return false; }

    public int getDefaultMaxStackSize() { return maxStackSize; }

    public int getMaxDamage() { return maxDamage; }

    public FoodProperties getFoodProperties() { return food; }

    public Item getCraftingRemainingItem() { return craftingRemainingItem; }

    public String getDescriptionId() { return getOrCreateDescriptionId(); }

    protected String getOrCreateDescriptionId() {
        if (descriptionId == null) {
            Optional<ResourceKey<Item>> key = BuiltInRegistries.ITEM.getResourceKey(this);
            if (key.isEmpty()) return "item.unregistered";
            ResourceLocation id = key.get().location();
            descriptionId = "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
        }
        return descriptionId;
    }

    public String getDescriptionId(ItemStack stack) { return getDescriptionId(); }

    public Component getDescription() { return Component.translatable(getDescriptionId()); }

    public Component getName(ItemStack stack) { return Component.translatable(getDescriptionId(stack)); }

    @Override public String toString() { return BuiltInRegistries.ITEM.getResourceKey(this).map(k -> k.location().getPath()).orElse("unregistered_item"); }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        Rarity rarity = Rarity.COMMON;
        FoodProperties food;
        Item craftingRemainingItem;

        public Properties stacksTo(int max) { this.maxStackSize = max; return this; }
        public Properties food(FoodProperties food) { this.food = food; return this; }
        /**
         * Rarity is stored but Item never reads it in this stub; in the game it sets the rarity
         * component, which colours the name.
         */
        public Properties rarity(Rarity rarity) { this.rarity = rarity; return this; }
        public Properties craftRemainder(Item item) { this.craftingRemainingItem = item; return this; }
        public Properties durability(int damage) { this.maxDamage = damage; this.maxStackSize = 1; return this; }
    }

    public interface TooltipContext {
        Level level();

        static TooltipContext of(Level level) {
            return () -> level;
        }
    }
}
