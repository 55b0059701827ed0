// Stand-in for Minecraft's ItemFrame (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.decoration;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class ItemFrame extends HangingEntity {
    public ItemFrame(EntityType<? extends ItemFrame> type, Level level) {
        super(type, level);
    }

    @Override
    protected AABB calculateBoundingBox(BlockPos pos, Direction direction) {
        double x = pos.getX() + 0.5 - direction.getStepX() * 0.46875, y = pos.getY() + 0.5 - direction.getStepY() * 0.46875, z = pos.getZ() + 0.5 - direction.getStepZ() * 0.46875;
        double dx = direction.getAxis() == Direction.Axis.X ? 0.0625 : 0.75, dy = direction.getAxis() == Direction.Axis.Y ? 0.0625 : 0.75, dz = direction.getAxis() == Direction.Axis.Z ? 0.0625 : 0.75;
        return new AABB(x - dx / 2, y - dy / 2, z - dz / 2, x + dx / 2, y + dy / 2, z + dz / 2);
    }
    /**
     * Holds and drops no item and saves no facing, unlike the game's frame.
     */
    @Override
    public void dropItem(@Nullable Entity breaker) { }
}
