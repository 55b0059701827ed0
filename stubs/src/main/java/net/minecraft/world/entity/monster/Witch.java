// Stand-in for Minecraft's Witch (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Witch extends Monster {
    private int usingTime;

    public Witch(EntityType<? extends Witch> type, Level level) {
        super(type, level);
    }

    public boolean isDrinkingPotion() { return usingTime > 0; }
}
