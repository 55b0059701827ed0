// Stand-in for Minecraft's Strider (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.monster;

import javax.annotation.Nullable;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Strider extends Animal {
    public Strider(EntityType<? extends Strider> type, Level level) {
        super(type, level);
    }

    /**
     * Takes no food, where the game's strider eats warped fungus.
     */
    @Override
    public boolean isFood(ItemStack stack) { return false; }
    @Override
    @Nullable
    public Strider getBreedOffspring(ServerLevel level, AgeableMob otherParent) { return (Strider) getType().create(level); }
}
