// Stand-in for Minecraft's AbstractMinecart (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class AbstractMinecart extends VehicleEntity {
    protected AbstractMinecart(EntityType<?> type, Level level) {
        super(type, level);
    }
    @Override
    public boolean canBeCollidedWith() { return true; }
}
