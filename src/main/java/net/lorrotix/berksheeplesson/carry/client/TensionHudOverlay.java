package net.lorrotix.berksheeplesson.carry.client;

import com.mojang.blaze3d.systems.RenderSystem;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * The throw charge meter: drawn only while a throw draw is held
 * ({@link CarryKeybinds#drawing()}), over the experience bar — a bar filling with the
 * draw's progress and the current tension number above it.
 */
@EventBusSubscriber(modid = "berksheepmod", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class TensionHudOverlay {
    private static final ResourceLocation BAR_BACKGROUND =
            ResourceLocation.withDefaultNamespace("hud/experience_bar_background");
    private static final ResourceLocation BAR_PROGRESS =
            ResourceLocation.withDefaultNamespace("hud/experience_bar_progress");
    private static final int BAR_WIDTH = 182;
    private static final int BAR_HEIGHT = 5;
    /** The tension number's colour. */
    private static final int TENSION_COLOUR = 0xF39C12;

    @SubscribeEvent
    public static void register(RegisterGuiLayersEvent event) {
        // Drawn above the experience bar layer, which it covers on the same row.
        event.registerAbove(VanillaGuiLayers.EXPERIENCE_BAR,
                ResourceLocation.fromNamespaceAndPath("berksheepmod", "carry_tension"), OVERLAY);
    }

    /** The carrier whose carry our draw throws: ourselves, or our vehicle. */
    @Nullable
    private static LivingEntity drawingCarrier(Minecraft mc) {
        if (mc.player == null) return null;
        // The player's own carry is checked before the mount's; if both carry, the player's is
        // used.
        if (ClientCarryState.heldBy(mc.player.getId()) != null) return mc.player;
        // Only a living vehicle can be the carrier.
        if (mc.player.getVehicle() instanceof LivingEntity mount
                && ClientCarryState.heldBy(mount.getId()) != null) return mount;
        return null;
    }

    private static final LayeredDraw.Layer OVERLAY = (graphics, deltaTracker) -> {
        int screenWidth = graphics.guiWidth();
        int screenHeight = graphics.guiHeight();
        Minecraft mc = Minecraft.getInstance();
        if (mc.options.hideGui || !CarryKeybinds.drawing()) return;

        // The spec comes from the carrier's type; without a carry, from a heavy throw in hand.
        net.lorrotix.berksheeplesson.carry.ThrowSpec spec;
        LivingEntity carrier = drawingCarrier(mc);
        if (carrier != null) {
            // With a carry, the carrier's type decides the spec, even while a heavy throw is held
            // in hand.
            spec = net.lorrotix.berksheeplesson.carry.CarryOffsets.throwSpec(carrier.getType());
        } else if (mc.player != null
                && net.lorrotix.berksheeplesson.carry.HeavyThrow.heldHand(mc.player) != null) {
            spec = net.lorrotix.berksheeplesson.carry.HeavyThrow.SPEC;
        } else {
            return; // nothing to throw — no charge to report
        }
        int held = CarryKeybinds.heldTicks();
        int tension = spec.tensionAt(held);
        float progress = spec.progressAt(held);

        // Centres the 182-wide bar: on a 320-wide GUI, x = 160 - 91 = 69.
        int x = screenWidth / 2 - BAR_WIDTH / 2;
        // Uses the experience bar's row: on a 240-high GUI, y = 211.
        int y = screenHeight - 32 + 3;

        RenderSystem.enableBlend();
        graphics.blitSprite(BAR_BACKGROUND, x, y, BAR_WIDTH, BAR_HEIGHT);
        // Scaled over 183 and capped at 182, so a progress of 0.5 gives 91 pixels and a progress
        // of 1.0 gives the full 182.
        int progressWidth = Math.min(BAR_WIDTH, (int) (progress * (float) (BAR_WIDTH + 1)));
        if (progressWidth > 0) {
            // Draws a left-anchored slice of the full-size sprite, cropping it rather than
            // squashing the whole sprite into progressWidth.
            graphics.blitSprite(BAR_PROGRESS, BAR_WIDTH, BAR_HEIGHT,
                    0, 0, x, y, progressWidth, BAR_HEIGHT);
        }
        RenderSystem.disableBlend();

        Font font = mc.font;
        String label = Integer.toString(tension);
        // Centres the label on the screen using its rendered width.
        int tx = (screenWidth - font.width(label)) / 2;
        int ty = screenHeight - 31 - 4;
        // Black outline drawn in all four directions, then the fill on top.
        graphics.drawString(font, label, tx + 1, ty, 0x000000, false);
        graphics.drawString(font, label, tx - 1, ty, 0x000000, false);
        graphics.drawString(font, label, tx, ty + 1, 0x000000, false);
        graphics.drawString(font, label, tx, ty - 1, 0x000000, false);
        graphics.drawString(font, label, tx, ty, TENSION_COLOUR, false);
    };
}
