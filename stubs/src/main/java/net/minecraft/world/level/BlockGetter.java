// Stand-in for Minecraft's BlockGetter (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level;

import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface BlockGetter extends LevelHeightAccessor {
    BlockEntity getBlockEntity(BlockPos pos);
    BlockState getBlockState(BlockPos pos);
    FluidState getFluidState(BlockPos pos);

    @SuppressWarnings("unchecked")
    default <T extends BlockEntity> Optional<T> getBlockEntity(BlockPos pos, BlockEntityType<T> type) {
        BlockEntity be = getBlockEntity(pos);
        return be != null && be.getType() == type ? Optional.of((T) be) : Optional.empty();
    }
    default int getLightEmission(BlockPos pos) { return getBlockState(pos).getLightEmission(); }

    /** Walks the blocks the segment passes, nearest first, until the visitor returns a result. */
    default BlockHitResult clip(ClipContext ctx) {
        return traverseBlocks(ctx.getFrom(), ctx.getTo(), ctx, (c, cursor) -> {
            BlockPos pos = cursor.immutable();
            BlockState state = getBlockState(pos);
            FluidState fluid = getFluidState(pos);
            BlockHitResult block = clipWithInteractionOverride(c.getFrom(), c.getTo(), pos, c.getBlockShape(state, this, pos), state);
            BlockHitResult liquid = c.getFluid().canPick(fluid) ? clipWithInteractionOverride(c.getFrom(), c.getTo(), pos,
                    net.minecraft.world.phys.shapes.Shapes.box(0, 0, 0, 1, fluid.getOwnHeight(), 1), state) : null;
            if (block == null) return liquid;
            if (liquid == null) return block;
            return c.getFrom().distanceToSqr(block.getLocation()) <= c.getFrom().distanceToSqr(liquid.getLocation()) ? block : liquid;
        }, c -> {
            Vec3 d = c.getFrom().subtract(c.getTo());
            return BlockHitResult.miss(c.getTo(), Direction.getNearest(d.x, d.y, d.z), BlockPos.containing(c.getTo()));
        });
    }

    /**
     * This stub ignores the block's interaction shape, which vanilla checks to swap in its face
     * when that hit is nearer. It always marks the hit as not inside and takes the face from
     * faceOf instead.
     */
    default BlockHitResult clipWithInteractionOverride(Vec3 from, Vec3 to, BlockPos pos, VoxelShape shape, BlockState state) {
        BlockHitResult best = null;
        double bestDist = Double.MAX_VALUE;
        for (net.minecraft.world.phys.AABB box : shape.move(pos).toAabbs()) {
            Optional<Vec3> hit = box.clip(from, to);
            if (hit.isEmpty()) continue;
            double dist = hit.get().distanceToSqr(from);
            if (dist < bestDist) {
                bestDist = dist;
                best = new BlockHitResult(hit.get(), faceOf(box, hit.get()), pos, false);
            }
        }
        return best;
    }

    private static Direction faceOf(net.minecraft.world.phys.AABB box, Vec3 at) {
        double e = 1.0E-7;
        if (Math.abs(at.x - box.minX) < e) return Direction.WEST;
        if (Math.abs(at.x - box.maxX) < e) return Direction.EAST;
        if (Math.abs(at.y - box.minY) < e) return Direction.DOWN;
        if (Math.abs(at.y - box.maxY) < e) return Direction.UP;
        if (Math.abs(at.z - box.minZ) < e) return Direction.NORTH;
        return Direction.SOUTH;
    }

    /** Visits each block cell the segment from a to b crosses (a 3D DDA walk). */
    static <T, C> T traverseBlocks(Vec3 from, Vec3 to, C context, BiFunction<C, BlockPos, T> visitor, Function<C, T> onMiss) {
        if (from.equals(to)) return onMiss.apply(context);
        double ex = Mth.lerp(-1.0E-7, to.x, from.x), ey = Mth.lerp(-1.0E-7, to.y, from.y), ez = Mth.lerp(-1.0E-7, to.z, from.z);
        double sx = Mth.lerp(-1.0E-7, from.x, to.x), sy = Mth.lerp(-1.0E-7, from.y, to.y), sz = Mth.lerp(-1.0E-7, from.z, to.z);
        int x = Mth.floor(sx), y = Mth.floor(sy), z = Mth.floor(sz);
        BlockPos.MutableBlockPos cur = new BlockPos.MutableBlockPos(x, y, z);
        T r = visitor.apply(context, cur);
        if (r != null) return r;
        double dx = ex - sx, dy = ey - sy, dz = ez - sz;
        int stepX = Mth.sign(dx), stepY = Mth.sign(dy), stepZ = Mth.sign(dz);
        double tdx = stepX == 0 ? Double.MAX_VALUE : stepX / dx, tdy = stepY == 0 ? Double.MAX_VALUE : stepY / dy, tdz = stepZ == 0 ? Double.MAX_VALUE : stepZ / dz;
        double tx = tdx * (stepX > 0 ? 1.0 - Mth.frac(sx) : Mth.frac(sx));
        double ty = tdy * (stepY > 0 ? 1.0 - Mth.frac(sy) : Mth.frac(sy));
        double tz = tdz * (stepZ > 0 ? 1.0 - Mth.frac(sz) : Mth.frac(sz));
        while (tx <= 1.0 || ty <= 1.0 || tz <= 1.0) {
            if (tx < ty) {
                if (tx < tz) { x += stepX; tx += tdx; } else { z += stepZ; tz += tdz; }
            } else if (ty < tz) { y += stepY; ty += tdy; } else { z += stepZ; tz += tdz; }
            r = visitor.apply(context, cur.set(x, y, z));
            if (r != null) return r;
        }
        return onMiss.apply(context);
    }
}
