// Stand-in for Minecraft's VoxelShape (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

/** A shape as a union of boxes in block units (0..1 for a full block). */
public abstract class VoxelShape {
    final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    public boolean isEmpty() { return boxes.isEmpty(); }
    /**
     * Returns the boxes exactly as they were joined, overlaps included. Minecraft returns the
     * shape's merged boxes.
     */
    public List<AABB> toAabbs() { return boxes; }
    public void forAllBoxes(Shapes.DoubleLineConsumer action) {
        for (AABB b : boxes) action.consume(b.minX, b.minY, b.minZ, b.maxX, b.maxY, b.maxZ);
    }
    public AABB bounds() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB all = boxes.get(0);
        for (AABB b : boxes) all = all.minmax(b);
        return all;
    }
    public double max(net.minecraft.core.Direction.Axis axis) {
        if (boxes.isEmpty()) return Double.NEGATIVE_INFINITY;
        AABB b = bounds();
        return switch (axis.ordinal()) { case 0 -> b.maxX; case 1 -> b.maxY; default -> b.maxZ; };
    }
    public VoxelShape move(double x, double y, double z) { return Shapes.of(boxes.stream().map(b -> b.move(x, y, z)).toList()); }
    public VoxelShape move(BlockPos p) { return move(p.getX(), p.getY(), p.getZ()); }
}
