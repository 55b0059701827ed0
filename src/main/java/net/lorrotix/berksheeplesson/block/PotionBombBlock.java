package net.lorrotix.berksheeplesson.block;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.Item.PotionBombItem;
import net.lorrotix.berksheeplesson.block.entity.PotionBombBlockEntity;
import net.lorrotix.berksheeplesson.race.RaceSounds;
import net.lorrotix.berksheeplesson.race.Races;
import net.lorrotix.berksheeplesson.race.ScaleTrigger;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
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
    // a slim flask
    private static final VoxelShape BOTTLE = Block.m_49796_(5, 0, 5, 11, 10, 11);

    public PotionBombBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new PotionBombBlockEntity(pos, state);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return BOTTLE;
    }

    // no collision, so entities walk into the block and can set it off
    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83040_();
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // An item that is a PotionBombItem stores its potion in a form from withPotion; other
        // stacks are kept as they are. The placing time is recorded so the bomb can arm later.
        if (level.m_7702_(pos) instanceof PotionBombBlockEntity bomb) {
            ItemStack bottle = stack.m_41720_() instanceof PotionBombItem item ? item.withPotion(stack) : stack;
            bomb.placedFrom(bottle, level.m_46467_());
            // The new contents are pushed to clients straight after placement.
            bomb.sync();
        }
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Only living entities can trigger, and only on the server.
        if (!(level instanceof ServerLevel server) || !(entity instanceof LivingEntity)) return;
        if (level.m_7702_(pos) instanceof PotionBombBlockEntity bomb) {
            // A bomb that is not yet armed ignores entities walking in.
            if (!bomb.armed(level.m_46467_())) return;
            if (!setsOff(server, pos, bomb, entity)) return;
            burst(server, pos, bomb);
        }
    }

    // ANYONE fires for every living entity; other triggers only for players,
    // judged against the horn at this position
    private static boolean setsOff(ServerLevel level, BlockPos pos, PotionBombBlockEntity bomb, Entity entity) {
        ScaleTrigger trigger = bomb.trigger();
        if (trigger == ScaleTrigger.ANYONE) return true;
        if (!(entity instanceof Player)) return false;
        return trigger.fires(level, Races.hornOn(level, pos), entity.m_20148_());
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // Creative-mode players break the bomb without setting it off.
        if (level instanceof ServerLevel server && !player.m_7500_()
            && level.m_7702_(pos) instanceof PotionBombBlockEntity bomb) {
            burst(server, pos, bomb);
        }
        // Called after the burst, so the vanilla break handling runs either way.
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public void m_7592_(Level level, BlockPos pos, Explosion explosion) {
        // An explosion sets the bomb off, but only on the server.
        if (!(level instanceof ServerLevel server)) return;
        if (level.m_7702_(pos) instanceof PotionBombBlockEntity bomb) {
            burst(server, pos, bomb);
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
                                     BlockHitResult hit) {
        // Only an empty hand cycles the trigger; holding anything passes the click on.
        if (!player.m_21120_(hand).m_41619_()) return InteractionResult.PASS;
        // The client reports success without changing anything; the server does the real work.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (level.m_7702_(pos) instanceof PotionBombBlockEntity bomb) {
            ScaleTrigger next = bomb.trigger().next();
            bomb.setTrigger(next);
            player.m_5661_(Component.m_237110_("message.berksheepmod.potion_bomb.trigger", next.display()), true);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    // replace the block with a tagged splash potion dropped from its centre
    private static void burst(ServerLevel level, BlockPos pos, PotionBombBlockEntity bomb) {
        ItemStack splash = bomb.splashStack();
        // The block is removed before the potion spawns, so the burst cannot run twice for the
        // same block.
        level.m_7471_(pos, false);

        // Spawned just above the floor at the block centre, with a slight downward push so it
        // lands and splashes at once.
        ThrownPotion potion = new ThrownPotion(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.25,
            pos.m_123343_() + 0.5);
        potion.m_37446_(splash);
        // The tag marks the potion as coming from a bomb.
        potion.m_20049_("berksheepmod_potion_bomb");
        potion.m_20334_(0, -0.1, 0);
        level.m_7967_(potion);

        RaceSounds.bombBreaks(level, pos);
    }
}
