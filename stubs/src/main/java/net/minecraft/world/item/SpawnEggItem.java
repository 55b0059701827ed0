// Stand-in for Minecraft's SpawnEggItem (1.21.1 API): only what berksheepmod's spawn eggs go through.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/** Used on a block, or on a water source in the air, the egg spawns its creature there and is spent. */
public class SpawnEggItem extends Item {
    private final EntityType<? extends Mob> defaultType;

    /**
     * Both colours are ignored here; Minecraft keeps them as the egg's tint.
     */
    public SpawnEggItem(EntityType<? extends Mob> defaultType, int backgroundColor, int highlightColor, Properties properties) {
        super(properties);
        this.defaultType = defaultType;
    }

    /**
     * Always the default type, whereas Minecraft first reads an entity id from the stack's entity
     * data.
     */
    public EntityType<?> getType(ItemStack stack) { return defaultType; }

    /**
     * There is no spawner-block case, and no name or entity data is copied from the stack onto the
     * creature, unlike Minecraft's egg.
     */
    @Override public InteractionResult useOn(UseOnContext context) {
        if (!(context.getLevel() instanceof ServerLevel level)) return InteractionResult.SUCCESS;
        BlockPos clicked = context.getClickedPos();
        Direction face = context.getClickedFace();
        BlockPos at = level.getBlockState(clicked).getCollisionShape(level, clicked).isEmpty() ? clicked : clicked.relative(face);
        ItemStack stack = context.getItemInHand();
        if (spawn(level, stack, at, !at.equals(clicked) && face == Direction.UP) != null) stack.consume(1, context.getPlayer());
        return InteractionResult.CONSUME;
    }

    @Override public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        BlockHitResult hit = getPlayerPOVHitResult(level, player, ClipContext.Fluid.SOURCE_ONLY);
        if (hit.getType() != HitResult.Type.BLOCK) return InteractionResultHolder.pass(stack);
        if (!(level instanceof ServerLevel server)) return InteractionResultHolder.success(stack);
        BlockPos pos = hit.getBlockPos();
        // Skips the mayInteract and mayUseItemAt checks that Minecraft makes before spawning.
        if (!(level.getBlockState(pos).getBlock() instanceof LiquidBlock)) return InteractionResultHolder.pass(stack);
        if (spawn(server, stack, pos, false) == null) return InteractionResultHolder.pass(stack);
        stack.consume(1, player);
        return InteractionResultHolder.consume(stack);
    }

    /** The creature, set at the middle of the block (lifted off the ground when asked), readied as an egg spawn and added. */
    private Entity spawn(ServerLevel level, ItemStack stack, BlockPos pos, boolean lift) {
        Entity entity = getType(stack).create(level);
        if (entity == null) return null;
        entity.moveTo(pos.getX() + 0.5, pos.getY() + (lift ? 1.0 : 0.0), pos.getZ() + 0.5, level.random.nextFloat() * 360.0F, 0.0F);
        if (entity instanceof Mob mob) mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.SPAWN_EGG, null);
        level.addFreshEntity(entity);
        return entity;
    }
}
