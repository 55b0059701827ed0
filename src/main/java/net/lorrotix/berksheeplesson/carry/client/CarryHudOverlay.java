package net.lorrotix.berksheeplesson.carry.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Draws a dragon-scale icon just to the right of the hotbar while the player, or the
 * mount they ride, is carrying something.
 */
@EventBusSubscriber(modid = "berksheepmod", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class CarryHudOverlay {
    private static final ResourceLocation ICON =
            ResourceLocation.fromNamespaceAndPath("berksheepmod", "textures/item/dragon_scale.png");
    private static final int ICON_SIZE = 16;

    @SubscribeEvent
    public static void register(RegisterGuiLayersEvent event) {
        // Registered above the vanilla hotbar layer so the icon draws over the hotbar rather than
        // under it.
        event.registerAbove(VanillaGuiLayers.HOTBAR, ResourceLocation.fromNamespaceAndPath("berksheepmod", "carry_indicator"), OVERLAY);
    }

    private static final LayeredDraw.Layer OVERLAY = (graphics, deltaTracker) -> {
        int screenWidth = graphics.guiWidth();
        int screenHeight = graphics.guiHeight();
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) {
            return;
        }
        // Spectators get no carry indicator.
        if (mc.player.isSpectator()) {
            return;
        }
        // Only show while we, or the mount we ride, carry something.
        boolean carrying = ClientCarryState.heldBy(mc.player.getId()) != null
                || (mc.player.getVehicle() != null
                    && ClientCarryState.heldBy(mc.player.getVehicle().getId()) != null);
        if (!carrying) {
            return;
        }
        int centreX = screenWidth / 2;
        // With a left main arm the offhand slot sits right of the hotbar, so leave room for it.
        boolean offhandOnRight = mc.player.getMainArm() == HumanoidArm.LEFT;
        // The hotbar is 182 wide, so centre + 91 is its right edge. On a 320-wide GUI the icon
        // sits at x = 160 + 91 + 26 = 277, or 284 when the offhand slot is on this side.
        int x = centreX + 91 + (offhandOnRight ? 33 : 26);
        // The hotbar is 22 tall at the bottom of the screen; the icon starts 3 pixels into it. On
        // a 240-high GUI, y = 221.
        int y = screenHeight - 22 + 3;

        // Blending is on so the icon's transparent pixels show the hotbar, and it is switched off
        // after so later layers draw as normal.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Texture and draw size are both 16, so the whole texture is drawn once at 1:1.
        graphics.blit(ICON, x, y, 0.0F, 0.0F, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);
        RenderSystem.disableBlend();
    };
}
