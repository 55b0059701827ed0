// Stand-in for Minecraft's StandingAndWallBlockItem (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.item;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class StandingAndWallBlockItem extends BlockItem {
    protected final Block wallBlock;
    private final Direction attachmentDirection;

    public StandingAndWallBlockItem(Block block, Block wallBlock, Properties properties, Direction attachmentDirection) {
        super(block, properties);
        this.wallBlock = wallBlock;
        this.attachmentDirection = attachmentDirection;
        BY_BLOCK.put(wallBlock, this);
    }

    /**
     * Chooses by clicked face, not by the player's look directions as Minecraft does: a click on
     * the face opposite the attachment tries the standing block first.
     */
    @Override protected BlockState getPlacementState(BlockPlaceContext context) {
        boolean standingFirst = context.getClickedFace() == attachmentDirection.getOpposite();
        Block[] order = standingFirst ? new Block[]{getBlock(), wallBlock} : new Block[]{wallBlock, getBlock()};
        for (Block block : order) {
            BlockState state = block.getStateForPlacement(context);
            if (state != null && canPlace(context, state)) return state;
        }
        return null;
    }
}
