/*
 * A placeable potion bomb block that keeps its bottle, placement time and trigger mode in a
 * PotionBombBlockEntity, and bursts into a falling splash potion when set off. Placing copies the
 * item's potion and the game time into the block entity. Contact by a living entity once the bomb
 * is armed, survival breaking, or an explosion all lead to burst, which removes the block and
 * spawns a tagged thrown potion. Contact is filtered by the block entity's ScaleTrigger, which an
 * empty-handed use cycles through. Every path reads the block entity and skips its work when none
 * is at the position.
 */
package net.lorrotix.berksheeplesson.block;

import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.Item.PotionBombItem;
import net.lorrotix.berksheeplesson.block.entity.PotionBombBlockEntity;
import net.lorrotix.berksheeplesson.race.RaceSounds;
import net.lorrotix.berksheeplesson.race.Races;
import net.lorrotix.berksheeplesson.race.ScaleTrigger;
import net.lorrotix.berksheeplesson.util.Interactions;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class PotionBombBlock extends BaseEntityBlock {
    /**
     * The codec hands back this same block instance whatever properties it decodes, which is why
     * it is an instance field and not static.
     */
    private final MapCodec<? extends BaseEntityBlock> blockCodec = simpleCodec(properties -> this);

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return blockCodec;
    }

    // a slim flask
    private static final VoxelShape BOTTLE = Block.box(5, 0, 5, 11, 10, 11);

    public PotionBombBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PotionBombBlockEntity(pos, state);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The outline is centred, 6 by 6 sixteenths across and 10 high, while collision stays
        // empty below.
        return BOTTLE;
    }

    // no collision, so entities walk into the block and can set it off
    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.empty();
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (level.getBlockEntity(pos) instanceof PotionBombBlockEntity bomb) {
            // A PotionBombItem stores its withPotion result; any other item stores the placed
            // stack unchanged.
            ItemStack bottle = stack.getItem() instanceof PotionBombItem item ? item.withPotion(stack) : stack;
            // The placement time is saved here; entityInside later passes the current game time to
            // armed().
            bomb.placedFrom(bottle, level.getGameTime());
            bomb.sync();
        }
    }

    @Override
    public void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Only the server acts, and only for living entities, so dropped items, arrows and the
        // like pass through harmlessly.
        if (!(level instanceof ServerLevel server) || !(entity instanceof LivingEntity)) return;
        if (level.getBlockEntity(pos) instanceof PotionBombBlockEntity bomb) {
            // Until armed() reports true, contact does nothing at all.
            if (!bomb.armed(level.getGameTime())) return;
            if (!setsOff(server, pos, bomb, entity)) return;
            // burst removes the block, so later contacts in the same tick find no block entity and
            // stop.
            burst(server, pos, bomb);
        }
    }

    // ANYONE fires for every living entity; other triggers only for players,
    // judged against the horn at this position
    private static boolean setsOff(ServerLevel level, BlockPos pos, PotionBombBlockEntity bomb, Entity entity) {
        ScaleTrigger trigger = bomb.trigger();
        if (trigger == ScaleTrigger.ANYONE) return true;
        if (!(entity instanceof Player)) return false;
        return trigger.fires(level, Races.hornOn(level, pos), entity.getUUID());
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Creative breaking removes the bomb without a burst; in survival it bursts before super
        // runs, while the block entity can still be read.
        if (level instanceof ServerLevel server && !player.isCreative()
            && level.getBlockEntity(pos) instanceof PotionBombBlockEntity bomb) {
            burst(server, pos, bomb);
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
        // An explosion sets the bomb off, but only on the server, and while the block entity is
        // still there: the host removes it after this.
        if (level instanceof ServerLevel server && level.getBlockEntity(pos) instanceof PotionBombBlockEntity bomb) {
            burst(server, pos, bomb);
        }
        super.onBlockExploded(state, level, pos, explosion);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack heldStack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // useOld's InteractionResult is passed through Interactions.item to build the result this
        // hook returns.
        return Interactions.item(useOld(state, level, pos, player, hand, hit));
    }

    private InteractionResult useOld(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
                                     BlockHitResult hit) {
        // Any held item gives PASS so other handling can run; only an empty hand cycles the
        // trigger.
        if (!player.getItemInHand(hand).isEmpty()) return InteractionResult.PASS;
        // The client answers SUCCESS without touching state; the trigger changes on the server
        // only.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        if (level.getBlockEntity(pos) instanceof PotionBombBlockEntity bomb) {
            ScaleTrigger next = bomb.trigger().next();
            bomb.setTrigger(next);
            // The true flag shows the message on the action bar, naming the newly chosen trigger.
            player.displayClientMessage(Component.translatable("message.berksheepmod.potion_bomb.trigger", next.display()), true);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    // replace the block with a tagged splash potion dropped from its centre
    private static void burst(ServerLevel level, BlockPos pos, PotionBombBlockEntity bomb) {
        // The splash stack is read before removeBlock, since removing the block also removes its
        // block entity.
        ItemStack splash = bomb.splashStack();
        level.removeBlock(pos, false);

        // The potion starts at the block's horizontal centre, a quarter block up; for pos (10, 64,
        // -3) that is (10.5, 64.25, -2.5).
        ThrownPotion potion = new ThrownPotion(level, pos.getX() + 0.5, pos.getY() + 0.25,
            pos.getZ() + 0.5);
        potion.setItem(splash);
        potion.addTag("berksheepmod_potion_bomb");
        // A small downward speed makes it drop straight onto the ground below and shatter there.
        potion.setDeltaMovement(0, -0.1, 0);
        level.addFreshEntity(potion);

        RaceSounds.bombBreaks(level, pos);
    }
}
