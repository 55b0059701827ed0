/*
 * Declares three key mappings in the mod's key category, defaulting to L, K and G. It registers
 * them on the mod bus at startup. On each client tick while a player exists, it turns every queued
 * press into a packet to the server: HopStand(1), HopStand(-1) or PassSheep. The IN_GAME conflict
 * context means these keys act only while no GUI screen is open.
 */
package net.lorrotix.berksheeplesson.race.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.lorrotix.berksheeplesson.race.RaceNetwork;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import org.lwjgl.glfw.GLFW;

public class RaceKeybinds {

    public static final KeyMapping STAND_UP = new KeyMapping(
            "key.berksheepmod.stand_up", KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_L, "key.categories.berksheepmod");

    public static final KeyMapping STAND_DOWN = new KeyMapping(
            "key.berksheepmod.stand_down", KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_K, "key.categories.berksheepmod");

    public static final KeyMapping PASS_SHEEP = new KeyMapping(
            "key.berksheepmod.pass_sheep", KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_G, "key.categories.berksheepmod");

    /**
     * Key mapping registration is a mod-bus event. The tick handler below uses the default game
     * bus instead.
     */
    @EventBusSubscriber(modid = "berksheepmod", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class Registration {
        @SubscribeEvent
        public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
            event.register(STAND_UP);
            event.register(STAND_DOWN);
            event.register(PASS_SHEEP);
        }
    }

    @EventBusSubscriber(modid = "berksheepmod", value = Dist.CLIENT)
    public static class Input {
        @SubscribeEvent
        public static void onClientTick(ClientTickEvent.Post event) {
            // Without a player there is no server connection to send to, so presses are left
            // unconsumed.
            if (Minecraft.getInstance().player == null) {
                return;
            }
            // The loop drains every press queued since the last tick, so two quick presses send
            // two packets.
            while (STAND_UP.consumeClick()) {
                RaceNetwork.CHANNEL.sendToServer(new RaceNetwork.HopStand(1));
            }
            while (STAND_DOWN.consumeClick()) {
                RaceNetwork.CHANNEL.sendToServer(new RaceNetwork.HopStand(-1));
            }
            while (PASS_SHEEP.consumeClick()) {
                RaceNetwork.CHANNEL.sendToServer(new RaceNetwork.PassSheep());
            }
        }
    }
}
