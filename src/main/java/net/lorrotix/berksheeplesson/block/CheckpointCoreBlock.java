/*
 * Hosts a race checkpoint block entity. A use with a held item goes through useOld. Unless
 * RaceTools lets the item pass, the server plays the panel sound and opens the entity's menu, with
 * DragonStandMenu writing the open data, while the client only reports success. When the block is
 * replaced by a different block, RaceZones forgets the zones at its position, after the parent
 * removal has run.
 */
package net.lorrotix.berksheeplesson.block;

import com.mojang.serialization.MapCodec;

import net.lorrotix.berksheeplesson.block.entity.CheckpointCoreBlockEntity;
import net.lorrotix.berksheeplesson.race.RaceSounds;
import net.lorrotix.berksheeplesson.race.RaceTools;
import net.lorrotix.berksheeplesson.race.RaceZones;
import net.lorrotix.berksheeplesson.race.menu.DragonStandMenu;
import net.lorrotix.berksheeplesson.util.Interactions;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * A race checkpoint block. Using it opens its block entity's menu; removing it
 * forgets the race zones bound to it.
 */
public class CheckpointCoreBlock extends BaseEntityBlock {
    // Decodes to this very block instance.
    private final MapCodec<? extends BaseEntityBlock> blockCodec = simpleCodec(properties -> this);

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        // The properties handed to the codec's factory are ignored, so no second block is ever
        // built from them.
        return blockCodec;
    }

    public CheckpointCoreBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CheckpointCoreBlockEntity(pos, state);
    }

    /** Renders as a normal block model. */
    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    /**
     * Once the block is replaced by a different one, the zones bound to this
     * position belong to nothing that exists, so they are forgotten here.
     */
    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // This must be read before the parent call. A change of state within this same block, such
        // as a new property value, leaves gone false and keeps the zones.
        boolean gone = !state.is(newState.getBlock());
        super.onRemove(state, level, pos, newState, moved);
        if (gone) {
            RaceZones.forgetAll(level, pos);
        }
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack heldStack, BlockState state, Level level,
                                              BlockPos pos, Player player, InteractionHand hand,
                                              BlockHitResult hit) {
        // The held stack is not used here; useOld reads the hand's item again. Its
        // InteractionResult is converted by Interactions.item.
        return Interactions.item(useOld(state, level, pos, player, hand, hit));
    }

    private InteractionResult useOld(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // PASS lets the held item's own use run instead of opening the panel.
        if (RaceTools.passesThrough(player.getItemInHand(hand))) {
            return InteractionResult.PASS;
        }
        if (level.getBlockEntity(pos) instanceof CheckpointCoreBlockEntity core) {
            // The client opens nothing; the menu comes from the server's openMenu call below. That
            // is also why casting the player to ServerPlayer holds there.
            if (level.isClientSide) {
                return InteractionResult.SUCCESS;
            }
            RaceSounds.panel(level, pos);
            ((ServerPlayer) player).openMenu(core, buf -> DragonStandMenu.writeOpenData(buf, core));
            return InteractionResult.CONSUME;
        }
        // Reached when no checkpoint block entity sits at pos.
        return InteractionResult.PASS;
    }
}
