package net.lorrotix.berksheeplesson.carry.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.lorrotix.berksheeplesson.carry.CarryNetwork;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

/**
 * Carry keybinds and the client-side edge detector for the throw key:
 * pressing it begins a throw draw on the server ({@link CarryNetwork#sendThrowKey}),
 * releasing it sends the throw along with the mount's current motion.
 */
public class CarryKeybinds {
    public static final String CATEGORY = "key.categories." + "berksheepmod";

    /** Swaps the carry slot. */
    public static final KeyMapping SWAP_SLOT = new KeyMapping(
            "key." + "berksheepmod" + ".swap_carry_slot",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, InputConstants.KEY_V, CATEGORY);
    /** Held to draw a throw of the carried body; released to throw it. */
    public static final KeyMapping THROW = new KeyMapping(
            "key." + "berksheepmod" + ".throw_carried",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, InputConstants.KEY_R, CATEGORY);
    public static final KeyMapping CATCH = new KeyMapping(
            "key." + "berksheepmod" + ".catch_midair",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, InputConstants.KEY_Z, CATEGORY);

    /** Whether the throw key is currently held in a draw. */
    private static boolean drawing;
    /** Ticks spent holding the throw key in the current draw. */
    private static int heldTicks;

    public static boolean drawing() { return drawing; }

    /** Ticks the throw key has been held in the current draw. */
    public static int heldTicks() { return heldTicks; }

    /**
     * The mount's movement since last tick, taken from its previous position
     * ({@code xo/yo/zo}); zero when the player isn't riding.
     */
    public static Vec3 mountMotion() {
        var mount = Minecraft.getInstance().player == null
                ? null : Minecraft.getInstance().player.getVehicle();
        if (mount == null) return Vec3.ZERO;
        // xo/yo/zo hold the previous tick's position, so this gives the blocks moved in the last
        // tick. Moving from x = 10 to x = 10.5 gives 0.5.
        return new Vec3(mount.getX() - mount.xo, mount.getY() - mount.yo, mount.getZ() - mount.zo);
    }

    /**
     * Key mappings register on the mod bus, while the tick handler below listens on the game bus.
     */
    @EventBusSubscriber(modid = "berksheepmod", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class Registration {
        @SubscribeEvent
        public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
            event.register(SWAP_SLOT);
            event.register(THROW);
            event.register(CATCH);
        }
    }

    @EventBusSubscriber(modid = "berksheepmod", value = Dist.CLIENT)
    public static class Input {
        @SubscribeEvent
        public static void onClientTick(ClientTickEvent.Post event) {
            // Without a player the draw is dropped quietly: the state resets and no release
            // message is sent.
            if (Minecraft.getInstance().player == null) {
                drawing = false;
                heldTicks = 0;
                return;
            }
            while (SWAP_SLOT.consumeClick()) CarryNetwork.sendSwapSlot();
            // The catch key only does something while riding.
            while (CATCH.consumeClick()) {
                // Catch presses made while not riding are still consumed, so they are discarded
                // rather than saved for later.
                if (Minecraft.getInstance().player.getVehicle() != null) {
                    CarryNetwork.sendCatchKey();
                }
            }
            // Edge detection per tick: press begins the draw, holding counts ticks,
            // release sends the throw with the mount's motion.
            boolean down = THROW.isDown();
            // Press edge: the counter restarts and the server is told the draw has begun. The
            // press tick counts as 0, so after five ticks held in total, heldTicks is 4.
            if (down && !drawing) {
                drawing = true;
                heldTicks = 0;
                CarryNetwork.sendThrowKey(true);
            } else if (down) {
                // Counts only ticks after the press tick, and only while the key stays down.
                heldTicks++;
            } else if (drawing) {
                // Release edge: the state resets before the throw is sent. The mount's motion is
                // read at this tick, not at the press.
                drawing = false;
                heldTicks = 0;
                CarryNetwork.sendThrowKey(false, mountMotion());
            }
        }
    }
}
