package net.lorrotix.berksheeplesson.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Contact checks shared by launched projectiles.
 */
public final class ContactFuse {
    /**
     * Static helpers only; never instantiated.
     */
    private ContactFuse() {
    }
    
    /**
     * Whether {@code shot} has met anything yet: ground, scenery, or a living entity.
     */
    public static boolean struck(Entity shot) {
        // The cheap collision flags are checked first; the entity search only runs when they are
        // all false.
        return hitGround(shot) || firstEntity(shot) != null;
    }
    
    /**
     * Whether {@code shot} has landed, on anything it cannot pass through.
     */
    public static boolean hitGround(Entity shot) {
        // Any blocked movement counts, walls and ceilings as well as the floor.
        return shot.onGround() || shot.horizontalCollision ||
            shot.verticalCollision;
    }
    
    /**
     * The nearest living entity this tick's movement passes through, if any.
     */
    @Nullable
    public static EntityHitResult firstEntity(Entity shot) {
        return firstEntity(shot, null);
    }
    
    /**
     * As above, with {@code ignore} never counting as struck.
     */
    @Nullable
    public static EntityHitResult firstEntity(
        Entity shot,
        @Nullable UUID ignore
    ) {
        // The sweep runs from last tick's position to this tick's.
        Vec3 from = new Vec3(shot.xo, shot.yo, shot.zo);
        Vec3 to = shot.position();
        // Moving under 0.001 blocks (squared 1.0e-6) finds nothing, so a shot at rest never
        // strikes an entity here.
        if (from.distanceToSqr(to) < 1.0e-6) {
            return null;
        }
        // Box swept back over the path, then grown 1 block each way so targets beside the path are
        // tested.
        AABB search = shot
            .getBoundingBox()
            .expandTowards(from.subtract(to))
            .inflate(1.0);
        // Only living, alive, non-spectator targets count, never the shot itself or the ignored
        // UUID.
        return ProjectileUtil.getEntityHitResult(
            shot.level(),
            shot,
            from,
            to,
            search,
            target -> target instanceof LivingEntity &&
                target.isAlive() &&
                !target.isSpectator() &&
                (ignore == null || !ignore.equals(target.getUUID()))
        );
    }
}
