// Stand-in for Minecraft's PrimedTnt (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.item;

import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.level.Level;

public class PrimedTnt extends Entity implements TraceableEntity {
    /**
     * The fuse is a plain field rather than synched data as in the game, so clients tick their own
     * copy from 80.
     */
    private int fuse = 80;
    @Nullable private LivingEntity owner;

    public PrimedTnt(EntityType<? extends PrimedTnt> type, Level level) {
        super(type, level);
    }
    public PrimedTnt(Level level, double x, double y, double z, @Nullable LivingEntity owner) {
        this(EntityType.TNT, level);
        setPos(x, y, z);
        double angle = level.random.nextDouble() * (Math.PI * 2);
        setDeltaMovement(-Math.sin(angle) * 0.02, 0.2F, -Math.cos(angle) * 0.02);
        xo = x; yo = y; zo = z;
        this.owner = owner;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) { }
    @Override
    public void tick() {
        if (!isNoGravity()) setDeltaMovement(getDeltaMovement().add(0.0, -0.04, 0.0));
        move(MoverType.SELF, getDeltaMovement());
        setDeltaMovement(getDeltaMovement().scale(0.98));
        if (onGround()) setDeltaMovement(getDeltaMovement().multiply(0.7, -0.5, 0.7));
        int left = getFuse() - 1;
        setFuse(left);
        if (left <= 0) {
            discard();
            if (!level().isClientSide) explode();
        }
        super.tick();
    }
    protected void explode() {
        level().explode(this, getX(), getY(0.0625), getZ(), 4.0F, Level.ExplosionInteraction.TNT);
    }
    public void setFuse(int fuse) { this.fuse = fuse; }
    public int getFuse() { return fuse; }
    @Override
    @Nullable public LivingEntity getOwner() { return owner; }
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) { tag.putShort("fuse", (short) getFuse()); }
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) { setFuse(tag.getShort("fuse")); }
}
