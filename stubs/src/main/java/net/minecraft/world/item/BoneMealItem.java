// Stand-in for Minecraft's BoneMealItem (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.BonemealEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockState;

public class BoneMealItem extends Item {
    public BoneMealItem(Properties properties) {
        super(properties);
    }

    @Override public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        // Tries only the clicked block; the game's bone meal also grows water plants beside a
        // sturdy face it was used on, and shows growth particles on success.
        if (!applyBonemeal(context.getItemInHand(), level, context.getClickedPos(), context.getPlayer())) return InteractionResult.PASS;
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Listeners have the first say: one that takes the meal spends it when it marks the use a success. */
    public static boolean applyBonemeal(ItemStack stack, Level level, BlockPos pos, Player player) {
        BonemealEvent event = NeoForge.EVENT_BUS.post(new BonemealEvent(player, level, pos, level.getBlockState(pos), stack));
        if (event.isCanceled()) {
            if (event.isSuccessful() && !level.isClientSide) stack.shrink(1);
            return event.isSuccessful();
        }
        return growCrop(stack, level, pos);
    }

    public static boolean growCrop(ItemStack stack, Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof BonemealableBlock growable && growable.isValidBonemealTarget(level, pos, state)) {
            if (level instanceof ServerLevel server) {
                if (growable.isBonemealSuccess(level, level.random, pos, state)) growable.performBonemeal(server, level.random, pos, state);
                stack.shrink(1);
            }
            return true;
        }
        return false;
    }
}
