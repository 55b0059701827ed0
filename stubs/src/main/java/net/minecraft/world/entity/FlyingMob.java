// Stand-in for Minecraft's FlyingMob (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class FlyingMob extends Mob {
    protected FlyingMob(EntityType<? extends FlyingMob> type, Level level) {
        super(type, level);
    }
}
