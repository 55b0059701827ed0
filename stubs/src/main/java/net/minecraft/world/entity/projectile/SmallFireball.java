// Stand-in for Minecraft's SmallFireball (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.minecraft.world.phys.Vec3;

public class SmallFireball extends Projectile {
    public SmallFireball(EntityType<? extends SmallFireball> type, Level level) {
        super(type, level);
    }
    public SmallFireball(Level level, double x, double y, double z, Vec3 movement) {
        this(EntityType.SMALL_FIREBALL, level);
        // The fireball keeps a fixed 0.1 blocks per tick here, while Minecraft's fireballs
        // accelerate along their heading.
        moveTo(x, y, z, getYRot(), getXRot());
        setDeltaMovement(movement.normalize().scale(0.1));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) { }
    @Override
    public void tick() {
        super.tick();
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
        if (hit.getType() != HitResult.Type.MISS && !NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(this, hit)).isCanceled()) onHit(hit);
        if (isRemoved()) return;
        Vec3 m = getDeltaMovement();
        setPos(getX() + m.x, getY() + m.y, getZ() + m.z);
        if (tickCount > 1200) discard();
    }
    @Override
    protected void onHitEntity(EntityHitResult result) {
        Entity target = result.getEntity();
        if (!level().isClientSide && !target.fireImmune()) {
            target.igniteForSeconds(5.0F);
            target.hurt(damageSources().fireball(this, getOwner()), 5.0F);
        }
    }
    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        BlockPos pos = result.getBlockPos().relative(result.getDirection());
        // Fire is set whatever the mob griefing rule says, while Minecraft skips it for a mob
        // owner when griefing is off.
        if (!level().isClientSide && level().isEmptyBlock(pos)) level().setBlockAndUpdate(pos, BaseFireBlock.getState(level(), pos));
    }
    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        if (!level().isClientSide) discard();
    }
}
