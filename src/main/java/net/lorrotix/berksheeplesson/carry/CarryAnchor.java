package net.lorrotix.berksheeplesson.carry;

import net.lorrotix.berksheeplesson.entity.BerkianChicken;
import net.lorrotix.berksheeplesson.entity.BerkianSheep;
import net.lorrotix.berksheeplesson.entity.CarriedBasket;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Where a carried entity sits relative to its carrier. Every slot's offset hangs from the
 * carrier, rotated with its body; arm slots lower the carried by its belly height, and
 * tuckable things in an arm slot are held under the arm instead.
 */
public final class CarryAnchor {
    private static final float DEG_TO_RAD = (float) (Math.PI / 180);
    /** How much lower carried things ride while a player carrier crouches. */
    private static final double CROUCH_DROP = 2.5 / 8;

    /** The one place a carried entity's position is decided: simulation ticks and the render pass both ask here. */
    public static Vec3 anchorFor(LivingEntity carrier, Entity carried, int slot, float partial) {
        // The slot is looked up per partial tick, so its offset can change between frames.
        var cs = CarryOffsets.slot(carrier, slot, partial);
        var local = cs.offset();
        // Tuckable things in an arm slot are held under the arm.
        if (cs.arm() != null && tuckable(carried)) return tucked(carrier, carried, local, partial);
        // Everything else: the slot offset, rotated with the carrier's body.
        float body = Mth.rotLerp(partial, carrier.yBodyRotO, carrier.yBodyRot);
        // The body yaw is interpolated so the render pass follows it smoothly. The offset's x and
        // z are negated and turned by minus the yaw into world axes.
        var rotated = new Vec3(-local.x, 0, -local.z).yRot(-body * DEG_TO_RAD);
        double dy = local.y;
        if (cs.arm() != null) {
            // Only arm slots are lowered by belly height and by the crouch drop of 0.3125 blocks.
            // Other slots use the offset's y as it is.
            dy -= bellyOf(carried);
            if (carrier instanceof Player && carrier.isCrouching()) dy -= CROUCH_DROP;
        }
        return carrier.getPosition(partial).add(rotated.x, dy, rotated.z);
    }

    /** The things held under the arm: the basket and the chicken. */
    public static boolean tuckable(Entity carried) {
        return carried instanceof CarriedBasket || carried instanceof BerkianChicken;
    }

    /**
     * Under-arm: on the slot's side, half the carried's width plus 15/64 outboard, and a
     * little ahead of the carrier.
     */
    private static Vec3 tucked(LivingEntity carrier, Entity carried, Vec3 slot, float partial) {
        // A basket is sized by its held radius; anything else by its hitbox.
        double ride, pivot;
        if (carried instanceof CarriedBasket) {
            double dome = ((CarriedBasket) carried).heldRadius();
            // Example: a held radius of 0.25 gives a ride of 0.98046875 above the carrier's feet
            // and 0.484375 outboard.
            ride = CarriedBasket.ARM_UNDER - dome;
            pivot = dome;
        } else {
            // Example: a body 0.7 tall and 0.4 wide rides about 0.60 up and 0.434375 outboard.
            ride = CarriedBasket.ARM_UNDER - carried.getBbHeight() * 0.90;
            pivot = carried.getBbWidth() * 0.5;
        }
        double abreast = CarriedBasket.CHEST_SIDE + pivot;
        // The slot's x sign picks the side; zero counts as positive.
        double rightward = Math.signum(slot.x == 0 ? 1 : slot.x) * abreast;
        // Crouching drops the tuck 0.3125 blocks.
        if (carrier instanceof Player && carrier.isCrouching()) ride -= CROUCH_DROP;
        float body = Mth.rotLerp(partial, carrier.yBodyRotO, carrier.yBodyRot);
        var rotated = new Vec3(
                -rightward, 0, 0.06).yRot(-body * DEG_TO_RAD);
        return carrier.getPosition(partial).add(rotated.x, ride, rotated.z);
    }

    /**
     * How far below the anchor a body is lowered: its belly height in world units, halved
     * for babies. Zero for anything but sheep and pigs.
     */
    public static double bellyOf(Entity carried) {
        double unit;
        // BerkianSheep is checked first, so it takes its own values even if it is also a Sheep.
        if (carried instanceof BerkianSheep s) unit = s.isSheared() ? 5.0 : 4.0;
        else if (carried instanceof Sheep live) unit = live.isSheared() ? 12.0 : 10.25;
        else if (carried instanceof Pig) unit = 6.0;
        else return 0.0;
        boolean baby = carried instanceof LivingEntity l && l.isBaby();
        // Example: a woolly adult sheep drops 10.25/16, about 0.64, and a baby pig drops 6/16
        // halved, 0.1875.
        return unit / 16.0 * (baby ? 0.5 : 1.0);
    }

    /** Park the carried at the carrier's slot anchor and freeze it there. For the tick. */
    public static void hold(LivingEntity carrier, Entity carried, int slot, float partial) {
        var p = anchorFor(carrier, carried, slot, partial);
        // The position is set before freezing so the slim hitbox is built around the new spot.
        carried.setPos(p.x, p.y, p.z);
        freeze(carried);
        // Face the carrier's way while held.
        carried.setYRot(carrier.yBodyRot);
        if (carried instanceof LivingEntity le) {
            le.yBodyRot = carrier.yBodyRot;
            le.yHeadRot = carrier.yBodyRot;
        }
    }

    /** Make the entity inert: floating, weightless, motionless, its AI silenced. The caller stays in charge of position. */
    public static void freeze(Entity carried) {
        carried.setNoGravity(true);
        carried.noPhysics = true;
        carried.setDeltaMovement(Vec3.ZERO);
        carried.fallDistance = 0;
        if (carried instanceof Mob mob) {
            // NoAI is a saved flag, so it stays on until release clears it.
            mob.setNoAi(true);
            mob.getNavigation().stop();
        }
        if (carried instanceof LivingEntity le) {
            // Clear movement input too, so the legs stay still.
            le.xxa = 0;
            le.yya = 0;
            le.zza = 0;
            le.setSpeed(0);
            le.setJumping(false);
        }
        slimHitbox(carried);
    }

    /** Shrinks the hitbox to a thin column at the entity's position. */
    private static void slimHitbox(Entity carried) {
        double x = carried.getX();
        double y = carried.getY();
        double z = carried.getZ();
        // This is a column 0.1 wide and 3 tall from the feet. hold rebuilds it every tick, since
        // it is placed at the current position.
        carried.setBoundingBox(new AABB(x - 0.05, y, z - 0.05, x + 0.05, y + 3.0, z + 0.05));
    }

    /**
     * Cut the strings: physics and AI come back, and the entity moves off with the given
     * velocity.
     */
    public static void release(Entity carried, Vec3 velocity) {
        // Re-setting the position restores a normal hitbox.
        carried.setPos(carried.getX(), carried.getY(), carried.getZ());
        carried.setNoGravity(false);
        carried.noPhysics = false;
        if (carried instanceof Mob mob) mob.setNoAi(false);
        // Cleared so the first tick after release treats it as airborne.
        carried.setOnGround(false);
        carried.setDeltaMovement(velocity);
        // hasImpulse makes the new velocity get sent to clients. The thrown mark below needs a
        // speed over 0.001 blocks per tick.
        carried.hasImpulse = true;
        // Mark it as thrown when it leaves with any real speed.
        if (velocity.lengthSqr() > 1.0E-6) carried.getPersistentData().putBoolean("BerksheepThrown", true);
    }

    private CarryAnchor() {}
}
