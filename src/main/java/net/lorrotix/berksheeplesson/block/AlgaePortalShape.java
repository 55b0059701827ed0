/*
 * Finds the rectangle of empty space enclosed by algae moss blocks in one vertical plane, starting
 * from any block inside it. The constructor walks down to the bottom row and left to the last
 * inner column, then measures the width along the floor and the height up the side pillars,
 * counting portal blocks already inside. isValid checks the size limits, isComplete checks that
 * every inner cell already holds a portal block, and createPortalBlocks fills the rectangle.
 * findEmpty tries both axes and returns only a frame that has no portal blocks yet.
 */
package net.lorrotix.berksheeplesson.block;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Measures an algae moss frame around a given block inside it and, once
 * {@link #createPortalBlocks()} is called, fills the inside with portal blocks.
 */
public final class AlgaePortalShape {

    /**
     * Limits on the inner size of the frame, not counting the moss border.
     */
    private static final int MIN_WIDTH = 2;
    private static final int MAX_WIDTH = 21;
    private static final int MIN_HEIGHT = 3;
    private static final int MAX_HEIGHT = 21;

    private final LevelAccessor level;
    private final Direction.Axis axis;
    /**
     * For axis X, "right" is WEST, and for axis Z it is SOUTH, so bottomLeft is the inner corner
     * on the opposite side.
     */
    private final Direction rightDir;
    /**
     * Counts portal blocks found while measuring the height, which isComplete compares with the
     * inner area.
     */
    private int portalBlocks;
    @Nullable
    private BlockPos bottomLeft;
    private int height;
    private final int width;

    public static Optional<AlgaePortalShape> findEmpty(LevelAccessor level, BlockPos pos, Direction.Axis axis) {
        AlgaePortalShape shape = new AlgaePortalShape(level, pos, axis);
        // The given axis is tried first, so a frame valid on both axes is returned on that axis.
        if (shape.isValid() && shape.portalBlocks == 0) {
            return Optional.of(shape);
        }
        AlgaePortalShape flipped = new AlgaePortalShape(level, pos,
                axis == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X);
        return flipped.isValid() && flipped.portalBlocks == 0 ? Optional.of(flipped) : Optional.empty();
    }

    public AlgaePortalShape(LevelAccessor level, BlockPos pos, Direction.Axis axis) {
        this.level = level;
        this.axis = axis;
        this.rightDir = axis == Direction.Axis.X ? Direction.WEST : Direction.SOUTH;
        this.bottomLeft = bottomLeft(pos);
        if (bottomLeft == null) {
            this.bottomLeft = pos;
            // With no left edge found, width 1 is below MIN_WIDTH, so isValid is false for the
            // shape.
            this.width = 1;
            this.height = 1;
        } else {
            this.width = measureWidth();
            // A width of 0 means the floor failed, so height stays 0 and the shape stays invalid.
            if (width > 0) {
                this.height = measureHeight();
            }
        }
    }

    public static boolean isFrame(BlockState state) {
        return state.is(ModBlocks.ALGAE_MOSS_BLOCK.get());
    }

    private static boolean isEmpty(BlockState state) {
        return state.isAir() || state.is(ModBlocks.ALGAE_PORTAL.get());
    }

    @Nullable
    private BlockPos bottomLeft(BlockPos pos) {
        // The descent stops after MAX_HEIGHT blocks or at the world floor, whichever comes first.
        int bottom = Math.max(level.getMinBuildHeight(), pos.getY() - MAX_HEIGHT);
        while (pos.getY() > bottom && isEmpty(level.getBlockState(pos.below()))) {
            pos = pos.below();
        }
        Direction dir = rightDir.getOpposite();
        // edgeDistance returns the index of the frame block, so subtracting 1 gives the last inner
        // column; for example, moss 3 blocks to the left gives distance 2. A result of 0 becomes
        // -1 and means there is no left edge.
        int distance = edgeDistance(pos, dir) - 1;
        return distance < 0 ? null : pos.relative(dir, distance);
    }

    private int measureWidth() {
        int width = edgeDistance(bottomLeft, rightDir);
        return width >= MIN_WIDTH && width <= MAX_WIDTH ? width : 0;
    }

    private int edgeDistance(BlockPos from, Direction dir) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Each empty step must have moss directly beneath it, as the floor row; the walk ends at
        // the first non-empty block and counts only if that block is moss.
        for (int i = 0; i <= MAX_WIDTH; i++) {
            cursor.set(from).move(dir, i);
            BlockState state = level.getBlockState(cursor);
            if (!isEmpty(state)) {
                return isFrame(state) ? i : 0;
            }
            if (!isFrame(level.getBlockState(cursor.move(Direction.DOWN)))) {
                break;
            }
        }
        return 0;
    }

    private int measureHeight() {
        BlockPos.MutableBlockPos edge = new BlockPos.MutableBlockPos();
        int height = distanceToTop(edge);
        // The side pillars and the empty inside give the height, and a full moss row must also sit
        // one block above it.
        return height >= MIN_HEIGHT && height <= MAX_HEIGHT && hasTop(edge, height) ? height : 0;
    }

    private boolean hasTop(BlockPos.MutableBlockPos edge, int portalHeight) {
        for (int i = 0; i < width; i++) {
            // The cursor passed in is reused and reset for each top-row cell.
            if (!isFrame(level.getBlockState(edge.set(bottomLeft).move(Direction.UP, portalHeight).move(rightDir, i)))) {
                return false;
            }
        }
        return true;
    }

    private int distanceToTop(BlockPos.MutableBlockPos edge) {
        for (int i = 0; i < MAX_HEIGHT; i++) {
            // The pillars sit one column outside on each side, at -1 and at width, and each must
            // be moss on every row that counts.
            if (!isFrame(level.getBlockState(edge.set(bottomLeft).move(Direction.UP, i).move(rightDir, -1)))) {
                return i;
            }
            if (!isFrame(level.getBlockState(edge.set(bottomLeft).move(Direction.UP, i).move(rightDir, width)))) {
                return i;
            }
            // Every inner cell of the row has to be air or portal, and portal cells add to
            // portalBlocks.
            for (int j = 0; j < width; j++) {
                BlockState state = level.getBlockState(edge.set(bottomLeft).move(Direction.UP, i).move(rightDir, j));
                if (!isEmpty(state)) {
                    return i;
                }
                if (state.is(ModBlocks.ALGAE_PORTAL.get())) {
                    portalBlocks++;
                }
            }
        }
        return MAX_HEIGHT;
    }

    public boolean isValid() {
        return bottomLeft != null && width >= MIN_WIDTH && width <= MAX_WIDTH
                && height >= MIN_HEIGHT && height <= MAX_HEIGHT;
    }

    public boolean isComplete() {
        // For example, a frame 2 wide and 3 high is complete only with exactly 6 portal blocks
        // inside.
        return isValid() && portalBlocks == width * height;
    }

    public void createPortalBlocks() {
        BlockState portal = ModBlocks.ALGAE_PORTAL.get().defaultBlockState()
                .setValue(AlgaePortalBlock.AXIS, axis);
        // Call this only on a valid shape, because it fills from bottomLeft across width columns
        // and height rows. Flag 18 is UPDATE_CLIENTS plus UPDATE_KNOWN_SHAPE, so placing each
        // block does not run updateShape on the half-filled neighbours and dissolve them.
        BlockPos.betweenClosed(bottomLeft, bottomLeft.relative(Direction.UP, height - 1).relative(rightDir, width - 1))
                .forEach(pos -> level.setBlock(pos, portal, 18));
    }
}
