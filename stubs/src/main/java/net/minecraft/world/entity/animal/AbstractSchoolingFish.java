// Stand-in for Minecraft's AbstractSchoolingFish (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class AbstractSchoolingFish extends AbstractFish {
    public AbstractSchoolingFish(EntityType<? extends AbstractSchoolingFish> type, Level level) {
        super(type, level);
    }

}
