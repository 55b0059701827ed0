/*
 * Throws a paint bomb that bursts where it lands: the base projectile class handles flight and
 * collision, and on the server each hit runs PaintSplat.burst at the hit point with the item's
 * colour and the owner as thrower, then removes the bomb.
 */
package net.lorrotix.berksheeplesson.paint.bomb;

import net.lorrotix.berksheeplesson.Item.ModItems;
import net.lorrotix.berksheeplesson.entity.ModEntities;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

/**
 * The projectile.
 *
 * <p>Thrown item projectiles already arc under gravity and collide. All that
 * matters here is what happens on impact.
 */
public class ThrownPaintBomb extends ThrowableItemProjectile {
    public ThrownPaintBomb(EntityType<? extends ThrownPaintBomb> type, Level level) {
        super(type, level);
    }

    public ThrownPaintBomb(Level level, LivingEntity thrower) {
        super(ModEntities.PAINT_BOMB.get(), thrower, level);
    }

    public ThrownPaintBomb(Level level, double x, double y, double z) {
        super(ModEntities.PAINT_BOMB.get(), x, y, z, level);
    }

    @Override
    protected Item getDefaultItem() {
        return ModItems.PAINT_BOMB.get();
    }

    @Override
    protected double getDefaultGravity() {
        return 0.05;
    }

    @Override
    protected void onHit(HitResult hit) {
        super.onHit(hit);
        // On a client level the hit ends here, because the burst needs a ServerLevel.
        if (!(level() instanceof ServerLevel server)) {
            return;
        }
        // The short burst overload uses the default three-block radius; discarding right after
        // keeps the bomb from bursting again.
        PaintSplat.burst(server, hit.getLocation(), PaintBombItem.colourOf(getItem()), getOwner());
        discard();
    }
}
