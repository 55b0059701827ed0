/*
 * A plain block whose outline shape is chosen at construction, a full cube by default, and whose
 * removal makes RaceZones forget every zone tied to its position.
 */
package net.lorrotix.berksheeplesson.block;

import net.lorrotix.berksheeplesson.race.RaceZones;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class RaceZoneSourceBlock extends Block {
    // one pen: walls on all four sides and a floor, in sixteenths
    public static final VoxelShape PEN_SHAPE = Shapes.or(
        box(0, 0, 0, 2, 12, 16),
        box(14, 0, 0, 16, 12, 16),
        box(2, 0, 0, 14, 12, 2),
        box(2, 0, 14, 14, 12, 16),
        box(2, 0, 2, 14, 2, 14)
    );

    private final VoxelShape shape;

    public RaceZoneSourceBlock(BlockBehaviour.Properties properties) {
        // The one-argument constructor uses a full cube outline.
        this(properties, Shapes.block());
    }

    public RaceZoneSourceBlock(BlockBehaviour.Properties properties, VoxelShape shape) {
        super(properties);
        this.shape = shape;
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shape;
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Worked out before super.onRemove and true only when the block becomes a different block,
        // so a state change that keeps the same block leaves the zones in place.
        boolean gone = !state.is(newState.getBlock());

        super.onRemove(state, level, pos, newState, moved);

        if (gone) {
            // Zone data is cleared only after super has done its own removal handling.
            RaceZones.forgetAll(level, pos);
        }
    }
}
