// Stand-in for Minecraft's Containers (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Containers {
    public static void dropContents(Level level, BlockPos pos, Container container) {
        dropContents(level, pos.getX(), pos.getY(), pos.getZ(), container);
    }

    private static void dropContents(Level level, double x, double y, double z, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) dropItemStack(level, x, y, z, container.getItem(i));
    }

    public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack) {
        // Fixed at 0.25, which is the item entity width that the game reads from the item entity
        // type here.
        double size = 0.25;
        double room = 1.0 - size;
        double half = size / 2.0;
        double px = Math.floor(x) + level.random.nextDouble() * room + half;
        double py = Math.floor(y) + level.random.nextDouble() * room;
        double pz = Math.floor(z) + level.random.nextDouble() * room + half;
        while (!stack.isEmpty()) {
            ItemEntity item = new ItemEntity(level, px, py, pz, stack.split(level.random.nextInt(21) + 10));
            item.setDeltaMovement(level.random.triangle(0.0, 0.11485000171139836), level.random.triangle(0.2, 0.11485000171139836),
                    level.random.triangle(0.0, 0.11485000171139836));
            level.addFreshEntity(item);
        }
    }
}
