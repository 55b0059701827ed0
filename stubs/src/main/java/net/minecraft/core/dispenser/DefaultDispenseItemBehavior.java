// Stand-in for Minecraft's DefaultDispenseItemBehavior (1.21.1 API): only what berksheepmod calls.
package net.minecraft.core.dispenser;

import net.minecraft.core.Direction;
import net.minecraft.core.Position;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.item.ItemStack;

/** Runs execute and returns what is left in the slot; by default one item is thrown out of the front. */
public class DefaultDispenseItemBehavior implements DispenseItemBehavior {
    @Override public final ItemStack dispense(BlockSource source, ItemStack stack) {
        ItemStack left = execute(source, stack);
        playSound(source);
        return left;
    }

    protected ItemStack execute(BlockSource source, ItemStack stack) {
        spawnItem(source.level(), stack.split(1), 6, source.state().getValue(DispenserBlock.FACING), DispenserBlock.getDispensePosition(source));
        return stack;
    }

    /** Throws the stack from the position along facing, faster for a higher speed, with a little scatter. */
    public static void spawnItem(Level level, ItemStack stack, int speed, Direction facing, Position position) {
        ItemEntity item = new ItemEntity(level, position.x(), position.y() - (facing.getAxis() == Direction.Axis.Y ? 0.125 : 0.15625), position.z(), stack);
        double push = level.random.nextDouble() * 0.1 + 0.2, scatter = 0.0172275 * speed;
        item.setDeltaMovement(level.random.triangle(facing.getStepX() * push, scatter), level.random.triangle(0.2, scatter),
                level.random.triangle(facing.getStepZ() * push, scatter));
        level.addFreshEntity(item);
    }

    /** Sound and smoke are client-side effects; the stand-in has none to play. */
    protected void playSound(BlockSource source) {
    }
}
