package net.lorrotix.berksheeplesson.block;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.entity.DragonScaleBomb;
import net.lorrotix.berksheeplesson.race.RaceSounds;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.BlockHitResult;

/**
 * An explosive block that, once lit, powered or shot with a burning
 * projectile, turns into a primed {@link DragonScaleBomb}.
 */
public class DragonScaleExplosiveBlock extends Block {

    public static final BooleanProperty UNSTABLE = BlockStateProperties.f_61361_;

    public DragonScaleExplosiveBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // UNSTABLE starts false, so a normally placed block does not prime when broken.
        m_49959_(m_49966_().m_61124_(UNSTABLE, false));
    }

    /** Lit: it becomes a primed bomb, credited to whoever lit it. */
    @Override
    public void onCaughtFire(BlockState state, Level level, BlockPos pos, @Nullable Direction direction,
            @Nullable LivingEntity igniter) {
        prime(level, pos, igniter);
    }

    /** Placed where it is powered: primes at once. */
    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // Skips re-placement of the same block, such as a state change, so only a fresh placement
        // checks power.
        if (oldState.m_60713_(state.m_60734_())) {
            return;
        }
        if (level.m_276867_(pos)) {
            onCaughtFire(state, level, pos, null, null);
            // The block is removed after priming so the spawned bomb replaces it.
            level.m_7471_(pos, false);
        }
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos sourcePos,
            boolean movedByPiston) {
        if (level.m_276867_(pos)) {
            onCaughtFire(state, level, pos, null, null);
            level.m_7471_(pos, false);
        }
    }

    /** Broken by a non-creative player while unstable: primes. */
    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // Creative breaking and client calls never prime; only an unstable block broken in
        // survival does.
        if (!level.m_5776_() && !player.m_7500_() && state.m_61143_(UNSTABLE)) {
            onCaughtFire(state, level, pos, null, null);
        }
        super.m_5707_(level, pos, state, player);
    }

    /** Destroyed by an explosion: a shortened, randomised fuse. */
    @Override
    public void m_7592_(Level level, BlockPos pos, Explosion explosion) {
        if (level.f_46443_) {
            return;
        }
        DragonScaleBomb bomb = new DragonScaleBomb(level, pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5,
                explosion.m_252906_());
        // Fuse is random in [fuse/8, fuse/8 + fuse/4); with a fuse of 80 that is 10 to 29 ticks.
        bomb.m_32085_(level.f_46441_.m_188503_(bomb.m_32100_() / 4) + bomb.m_32100_() / 8);
        level.m_7967_(bomb);
    }

    /** Flint and steel or a fire charge lights it. */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
            BlockHitResult hit) {
        ItemStack held = player.m_21120_(hand);
        // Any other held item falls back to default use and lights nothing.
        if (!held.m_150930_(Items.f_42409_) && !held.m_150930_(Items.f_42613_)) {
            return super.m_6227_(state, level, pos, player, hand, hit);
        }
        onCaughtFire(state, level, pos, hit.m_82434_(), player);
        // Flag 19 is 1|2|16: notify neighbours, send to clients, and skip shape updates to
        // neighbours.
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 19);
        // Captured before use, because consuming the last item can empty the stack.
        Item item = held.m_41720_();
        if (!player.m_7500_()) {
            if (held.m_150930_(Items.f_42409_)) {
                // Flint and steel loses durability and breaks in the given hand; a fire charge is
                // used up instead.
                held.m_41622_(1, player, consumer -> consumer.m_21190_(hand));
            } else {
                held.m_41774_(1);
            }
        }
        player.m_36246_(Stats.f_12982_.m_12902_(item));
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /** Hit by a burning projectile: it goes, credited to the shooter. */
    @Override
    public void m_5581_(Level level, BlockState state, BlockHitResult hit, Projectile projectile) {
        if (level.f_46443_) {
            return;
        }
        BlockPos pos = hit.m_82425_();
        // Needs a burning projectile that may affect this position.
        if (projectile.m_6060_() && projectile.m_142265_(level, pos)) {
            Entity owner = projectile.m_19749_();
            // Only a living owner is credited; other owners leave the bomb without an igniter.
            onCaughtFire(state, level, pos, null, owner instanceof LivingEntity living ? living : null);
            level.m_7471_(pos, false);
        }
    }

    /** Never drops as an item when blown up. */
    @Override
    public boolean m_6903_(Explosion explosion) {
        return false;
    }

    private static void prime(Level level, BlockPos pos, @Nullable LivingEntity igniter) {
        // Spawning is server-only so clients never create a duplicate bomb.
        if (level.f_46443_) {
            return;
        }
        DragonScaleBomb bomb = new DragonScaleBomb(level, pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, igniter);
        level.m_7967_(bomb);
        RaceSounds.fusePrimed(level, bomb.m_20185_(), bomb.m_20186_(), bomb.m_20189_());
        // The game event is emitted at the block position, with the igniter as source, possibly
        // null.
        level.m_142346_(igniter, GameEvent.f_157776_, pos);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(UNSTABLE);
    }
}
