/*
 * Makes an explosive block that never explodes in place: each trigger removes it and spawns a
 * primed DragonScaleBomb instead. Fire, redstone power on placement or on a neighbour change, a
 * non-creative player breaking it while unstable, flint and steel, a fire charge and a burning
 * projectile all go through onCaughtFire to prime. prime spawns the bomb on the server, credited
 * to the igniter, and sounds the fuse. Another explosion spawns a bomb with a shortened random
 * fuse, and since dropFromExplosion is false the block never drops itself then.
 */
package net.lorrotix.berksheeplesson.block;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.entity.DragonScaleBomb;
import net.lorrotix.berksheeplesson.race.RaceSounds;
import net.lorrotix.berksheeplesson.util.Interactions;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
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

    /**
     * The vanilla unstable flag, false by default; here it only decides whether breaking by hand
     * primes.
     */
    public static final BooleanProperty UNSTABLE = BlockStateProperties.UNSTABLE;

    public DragonScaleExplosiveBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(UNSTABLE, false));
    }

    /** Lit: it becomes a primed bomb, credited to whoever lit it. */
    @Override
    public void onCaughtFire(BlockState state, Level level, BlockPos pos, @Nullable Direction direction,
            @Nullable LivingEntity igniter) {
        // Every trigger ends up here, so prime is the single place bombs are spawned by ignition.
        prime(level, pos, igniter);
    }

    /** Placed where it is powered: primes at once. */
    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // Changing state within this same block is not a placement and cannot prime.
        if (oldState.is(state.getBlock())) {
            return;
        }
        // The bomb is primed first and the block then removed, so the bomb is all that remains at
        // the position.
        if (level.hasNeighborSignal(pos)) {
            onCaughtFire(state, level, pos, null, null);
            level.removeBlock(pos, false);
        }
    }

    @Override
    public void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, BlockPos sourcePos,
            boolean movedByPiston) {
        // Any neighbour change while a signal is present primes it, in the same way as placing it
        // into power.
        if (level.hasNeighborSignal(pos)) {
            onCaughtFire(state, level, pos, null, null);
            level.removeBlock(pos, false);
        }
    }

    /** Broken by a non-creative player while unstable: primes. */
    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Only the server primes, and only for an unstable block broken outside creative;
        // otherwise it just breaks.
        if (!level.isClientSide() && !player.isCreative() && state.getValue(UNSTABLE)) {
            onCaughtFire(state, level, pos, null, null);
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    /** Destroyed by an explosion: a shortened, randomised fuse. */
    @Override
    public void wasExploded(Level level, BlockPos pos, Explosion explosion) {
        if (level.isClientSide) {
            return;
        }
        // The bomb is credited to the explosion's indirect source entity, which can be null.
        DragonScaleBomb bomb = new DragonScaleBomb(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5,
                explosion.getIndirectSourceEntity());
        // The fuse becomes a random value from an eighth of the bomb's fuse up to just under three
        // eighths of it. With a fuse of 80, nextInt(20) + 10 gives 10 to 29 ticks.
        bomb.setFuse(level.random.nextInt(bomb.getFuse() / 4) + bomb.getFuse() / 8);
        level.addFreshEntity(bomb);
    }

    /** Flint and steel or a fire charge lights it. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack heldStack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        return Interactions.item(useOld(state, level, pos, player, hand, hit));
    }

    private InteractionResult useOld(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
            BlockHitResult hit) {
        ItemStack held = player.getItemInHand(hand);
        // Any other held item passes, so the click goes to normal use.
        if (!held.is(Items.FLINT_AND_STEEL) && !held.is(Items.FIRE_CHARGE)) {
            return InteractionResult.PASS;
        }
        // The clicking player is credited as igniter before the block is cleared to air.
        onCaughtFire(state, level, pos, hit.getDirection(), player);
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 19);
        // Taken before the stack is used, because shrinking the last item empties the stack and it
        // would no longer report the item that was used.
        Item item = held.getItem();
        if (!player.isCreative()) {
            if (held.is(Items.FLINT_AND_STEEL)) {
                // Outside creative, flint and steel loses one point of durability and a fire
                // charge is used up.
                held.hurtAndBreak(1, player, LivingEntity.getSlotForHand(hand));
            } else {
                held.shrink(1);
            }
        }
        player.awardStat(Stats.ITEM_USED.get(item));
        // Both sides report success, each through its own side.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Hit by a burning projectile: it goes, credited to the shooter. */
    @Override
    public void onProjectileHit(Level level, BlockState state, BlockHitResult hit, Projectile projectile) {
        if (level.isClientSide) {
            return;
        }
        BlockPos pos = hit.getBlockPos();
        // The projectile must be burning and must be allowed to interact at this position.
        if (projectile.isOnFire() && projectile.mayInteract(level, pos)) {
            Entity owner = projectile.getOwner();
            // Only a living owner is credited; any other owner, or none, leaves the bomb without
            // an igniter.
            onCaughtFire(state, level, pos, null, owner instanceof LivingEntity living ? living : null);
            level.removeBlock(pos, false);
        }
    }

    /** Never drops as an item when blown up. */
    @Override
    public boolean dropFromExplosion(Explosion explosion) {
        return false;
    }

    private static void prime(Level level, BlockPos pos, @Nullable LivingEntity igniter) {
        // Client calls return here, so bombs, sounds and game events come only from the server.
        if (level.isClientSide) {
            return;
        }
        // Placed at the block's horizontal centre, level with its bottom face.
        DragonScaleBomb bomb = new DragonScaleBomb(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, igniter);
        level.addFreshEntity(bomb);
        RaceSounds.fusePrimed(level, bomb.getX(), bomb.getY(), bomb.getZ());
        // The igniter can be null, in which case the game event has no source entity.
        level.gameEvent(igniter, GameEvent.PRIME_FUSE, pos);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(UNSTABLE);
    }
}
