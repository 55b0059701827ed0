// Stand-in for Minecraft's VehicleEntity (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.vehicle;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

public abstract class VehicleEntity extends Entity {
    public VehicleEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    /**
     * Empty here; the game's vehicle defines hurt and damage data.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) { }
    protected abstract Item getDropItem();
    @Override
    public boolean isPickable() { return !isRemoved(); }
}
