// Stand-in for Minecraft's Boat (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.vehicle;

import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public class Boat extends VehicleEntity {
    public Boat(EntityType<? extends Boat> type, Level level) {
        super(type, level);
    }

    // A boat is solid to other entities, as the game's boats are.
    @Override
    public boolean canBeCollidedWith() { return true; }
    /**
     * Always an oak boat in this stub; the game's boat picks the item by its wood type, which this
     * stub neither keeps nor saves.
     */
    @Override
    public Item getDropItem() { return BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace("oak_boat")); }
    @Override
    @Nullable
    public LivingEntity getControllingPassenger() {
        Entity first = getFirstPassenger();
        return first instanceof LivingEntity living ? living : null;
    }
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) { }
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) { }
}
