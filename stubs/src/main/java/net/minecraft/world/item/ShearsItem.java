// Stand-in for Minecraft's ShearsItem (1.21.1 API, with NeoForge 21.1's IShearable path): only what berksheepmod's shearing goes through.
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.IShearable;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.ItemAbility;

public class ShearsItem extends Item {
    public ShearsItem(Properties properties) {
        super(properties);
    }

    /** Leaves fall fast to shears. */
    @Override public float getDestroySpeed(ItemStack stack, net.minecraft.world.level.block.state.BlockState state) {
        return state.is(net.minecraft.tags.BlockTags.LEAVES) ? 15.0F : 1.0F;
    }
    /** Shears wear by one for any block broken but fire; breaking leaves counts as their use. */
    @Override public boolean mineBlock(ItemStack stack, Level level, net.minecraft.world.level.block.state.BlockState state, BlockPos pos, LivingEntity miner) {
        if (!level.isClientSide && !state.is(net.minecraft.tags.BlockTags.FIRE)) stack.hurtAndBreak(1, miner, net.minecraft.world.entity.EquipmentSlot.MAINHAND);
        return state.is(net.minecraft.tags.BlockTags.LEAVES);
    }

    @Override public boolean canPerformAction(ItemStack stack, ItemAbility ability) { return ability == ItemAbilities.SHEARS_HARVEST; }

    /** Shears a shearable creature: its drops fall at its feet and the shears wear by one. */
    @Override public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        Level level = target.level();
        BlockPos pos = target.blockPosition();
        if (!(target instanceof IShearable shearable) || !shearable.isShearable(player, stack, level, pos)) return InteractionResult.PASS;
        List<ItemStack> drops = shearable.onSheared(player, stack, level, pos);
        if (!level.isClientSide) {
            for (ItemStack drop : drops) target.spawnAtLocation(drop, 1.0F);
            stack.hurtAndBreak(1, player, LivingEntity.getSlotForHand(hand));
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
