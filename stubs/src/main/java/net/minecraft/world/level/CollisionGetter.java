// Stand-in for Minecraft's CollisionGetter (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface CollisionGetter extends BlockGetter {
    boolean isUnobstructed(Entity entity, VoxelShape shape);

    default boolean isUnobstructed(Entity entity) { return isUnobstructed(entity, Shapes.create(entity.getBoundingBox())); }
    default boolean isUnobstructed(BlockState state, BlockPos pos, CollisionContext ctx) {
        VoxelShape shape = state.getCollisionShape(this, pos, ctx);
        return shape.isEmpty() || isUnobstructed(null, shape.move(pos.getX(), pos.getY(), pos.getZ()));
    }
    default boolean noCollision(AABB box) { return noCollision(null, box); }
    default boolean noCollision(Entity entity) { return noCollision(entity, entity.getBoundingBox()); }
    /** No block collision box and no entity the entity collides with inside box. */
    default boolean noCollision(Entity entity, AABB box) {
        int x0 = (int) Math.floor(box.minX), y0 = (int) Math.floor(box.minY), z0 = (int) Math.floor(box.minZ);
        int x1 = (int) Math.floor(box.maxX), y1 = (int) Math.floor(box.maxY), z1 = (int) Math.floor(box.maxZ);
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++) {
            at.set(x, y, z);
            for (AABB b : getBlockState(at).getCollisionShape(this, at).move(x, y, z).toAabbs()) if (b.intersects(box)) return false;
        }
        return getEntityCollisions(entity, box).isEmpty();
    }
    /** The boxes of the entities inside box that the entity bumps into (only those that can be collided with). */
    java.util.List<VoxelShape> getEntityCollisions(Entity entity, AABB box);
}
