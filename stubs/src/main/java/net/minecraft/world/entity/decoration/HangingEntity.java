// Stand-in for Minecraft's HangingEntity (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.decoration;

import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Extends Entity directly and keeps the block position itself; in the game that position belongs
 * to BlockAttachedEntity, which HangingEntity extends.
 */
public abstract class HangingEntity extends Entity {
    protected static final Predicate<Entity> HANGING_ENTITY = e -> e instanceof HangingEntity;
    protected BlockPos pos;
    protected Direction direction = Direction.SOUTH;
    private int checkInterval;

    protected HangingEntity(EntityType<? extends HangingEntity> type, Level level) {
        super(type, level);
    }
    protected HangingEntity(EntityType<? extends HangingEntity> type, Level level, BlockPos pos) {
        this(type, level);
        this.pos = pos;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) { }
    protected abstract AABB calculateBoundingBox(BlockPos pos, Direction direction);
    public abstract void dropItem(@Nullable Entity breaker);

    protected void setDirection(Direction direction) {
        this.direction = direction;
        setYRot(direction.get2DDataValue() * 90);
        yRotO = getYRot();
        recalculateBoundingBox();
    }
    public Direction getDirection() { return direction; }
    public BlockPos getPos() { return pos; }
    protected void recalculateBoundingBox() {
        if (direction == null || pos == null) return;
        AABB box = calculateBoundingBox(pos, direction);
        setPosRaw(box.getCenter().x, box.getCenter().y, box.getCenter().z);
        setBoundingBox(box);
    }
    /**
     * Here a spot survives when nothing collides with the entity; the game also needs a solid wall
     * behind and no overlapping hanging entity.
     */
    public boolean survives() { return level().noCollision(this); }
    /** Every hundred ticks on the server it checks its wall: one that no longer holds it drops it. */
    @Override
    public void tick() {
        if (level().isClientSide) return;
        if (checkInterval++ == 100) {
            checkInterval = 0;
            if (!isRemoved() && !survives()) {
                discard();
                dropItem(null);
            }
        }
    }
    @Override
    public boolean isPickable() { return true; }
    /** A hit breaks it off the wall: it is removed and drops its item. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return false;
        if (!level().isClientSide) {
            kill();
            dropItem(source.getEntity());
        }
        return true;
    }
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("TileX", pos.getX()); tag.putInt("TileY", pos.getY()); tag.putInt("TileZ", pos.getZ());
    }
    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        pos = new BlockPos(tag.getInt("TileX"), tag.getInt("TileY"), tag.getInt("TileZ"));
    }

}
