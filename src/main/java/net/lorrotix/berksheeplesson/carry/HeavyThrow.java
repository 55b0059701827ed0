package net.lorrotix.berksheeplesson.carry;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.block.ModBlocks;
import net.lorrotix.berksheeplesson.entity.LaunchedBoulder;
import net.lorrotix.berksheeplesson.entity.LaunchedFlameBall;
import net.lorrotix.berksheeplesson.race.RaceSounds;
import net.lorrotix.berksheeplesson.util.ModAdvancements;
import net.lorrotix.berksheeplesson.util.ModConfig;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Heavy items (a boulder, a flame ball) thrown by hand. Carrying one
 * slows the player and stops sprinting.
 */
@EventBusSubscriber(modid = "berksheepmod")
public final class HeavyThrow {

    private HeavyThrow() {}

    /** Charge curve for hand throws. */
    public static final ThrowSpec SPEC = new ThrowSpec(30, 10, 1.5f, 0.25);

    /**
     * Movement slow while carrying, applied as a transient modifier
     * under a fixed id.
     */
    private static final double SLOW_AMOUNT = -0.35;
    /**
     * The fixed id means there is only ever one slow modifier, replaced when needed instead of
     * stacking every tick.
     */
    private static final ResourceLocation SLOW_ID =
        ResourceLocation.fromNamespaceAndPath("berksheepmod", "slow_id");

    /** How far ahead of the eyes the thrown entity spawns. */
    private static final double RELEASE_AHEAD = 1.0;

    public static boolean isHeavy(ItemStack stack) {
        return stack.is(ModBlocks.BOULDER.get().asItem())
            || stack.is(ModBlocks.FLAME_BALL.get().asItem());
    }

    /** Which hand holds a heavy item, or null. */
    public static @Nullable InteractionHand heldHand(Player player) {
        if (isHeavy(player.getMainHandItem())) return InteractionHand.MAIN_HAND;
        if (isHeavy(player.getOffhandItem())) return InteractionHand.OFF_HAND;
        return null;
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide) return; // the attribute lives server-side

        // Creative and spectator players are never slowed.
        boolean carrying = heldHand(player) != null
            && !player.isCreative() && !player.isSpectator();
        // ADD_MULTIPLIED_TOTAL multiplies the final speed by (1 + amount). With a slowFactor of
        // 0.5, desired is -0.175, so speed drops to 82.5%.
        double desired = carrying
            ? SLOW_AMOUNT * BerkianStrength.slowFactor(player) : 0.0;
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            AttributeModifier had = speed.getModifier(SLOW_ID);
            double active = had == null ? 0.0 : had.amount();
            // The attribute is only touched when the amount changes. The old modifier is removed
            // first because one id can hold only one modifier.
            if (active != desired) {
                speed.removeModifier(SLOW_ID);
                // A desired amount of zero leaves no modifier at all instead of storing a zero
                // one.
                if (desired != 0.0) speed.addTransientModifier(new AttributeModifier(
                    SLOW_ID, desired, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
        }

        // No sprinting while carrying, unless strengthened or wearing the full set.
        if (carrying && player.isSprinting()
                && !player.hasEffect(MobEffects.DAMAGE_BOOST)
                && !BerkianStrength.fullSet(player)) {
            player.setSprinting(false);
        }
    }

    /**
     * Throws the held heavy item with a strength set by how long it was
     * charged. Server side; returns false when nothing heavy is held.
     */
    static boolean throwHeld(ServerPlayer player, int ticksHeld) {
        // The main hand is checked first, so when both hands hold heavy items, the main-hand item
        // is thrown.
        InteractionHand hand = heldHand(player);
        if (hand == null) return false;

        ItemStack stack = player.getItemInHand(hand);
        int tension = SPEC.tensionAt(ticksHeld);

        // Target height from the charge, scaled by config and the player's strength.
        double height = SPEC.heightFor(tension)
            * ModConfig.handThrowStrength() * BerkianStrength.throwFactor(player);
        // Speed is derived from the target height, so config and strength scale how high the throw
        // goes rather than raw speed.
        double speed = ThrowPhysics.speedForHeight(height);

        Vec3 look = player.getLookAngle().normalize();
        // The entity spawns one block ahead along the look and half a block below the eyes.
        Vec3 at = player.getEyePosition().add(look.scale(RELEASE_AHEAD))
                        .subtract(0, 0.5, 0);
        ServerLevel level = player.serverLevel();

        Entity shot;
        // isHeavy accepts only these two items, so anything that is not a boulder here is a flame
        // ball.
        if (stack.is(ModBlocks.BOULDER.get().asItem())) {
            shot = LaunchedBoulder.thrownBy(level, at, player);
            ModAdvancements.award(player, "heavy_lifting");
        } else {
            LaunchedFlameBall fire = new LaunchedFlameBall(
                level, at.x, at.y, at.z);
            fire.setDestroys(false); // no block damage
            fire.setThrower(player);
            shot = fire;
        }
        shot.setDeltaMovement(look.scale(speed));
        // The impulse flag makes the freshly set velocity reach clients.
        shot.hasImpulse = true;
        level.addFreshEntity(shot);
        // Players with instabuild keep the item after throwing.
        if (!player.getAbilities().instabuild) stack.shrink(1);

        // Sound scaled by tension, then the tension on the action bar.
        RaceSounds.sheepThrown(player, tension, SPEC.maxTension());
        // Passing true shows the message on the action bar instead of in chat.
        player.displayClientMessage(
            Component.translatable("message.berksheepmod.thrown",
                tension), true);
        return true;
    }

}
