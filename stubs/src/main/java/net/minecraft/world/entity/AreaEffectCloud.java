// Stand-in for Minecraft's AreaEffectCloud (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.level.Level;

/**
 * Holds only an owner, with no radius, duration or effects as Minecraft's cloud has.
 */
public class AreaEffectCloud extends Entity implements TraceableEntity {
    @Nullable private LivingEntity owner;

    public AreaEffectCloud(EntityType<? extends AreaEffectCloud> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) { }
    @Override
    @Nullable public LivingEntity getOwner() { return owner; }
    public void setOwner(@Nullable LivingEntity owner) { this.owner = owner; }
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) { }
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) { }
}
