package net.lorrotix.berksheeplesson.weather.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.lorrotix.berksheeplesson.carry.client.ClientCarryState;
import net.lorrotix.berksheeplesson.util.MistConfig;
import net.lorrotix.berksheeplesson.weather.Sea;
import net.lorrotix.berksheeplesson.weather.StormCell;
import net.lorrotix.berksheeplesson.weather.Storms;
import net.lorrotix.berksheeplesson.weather.Wind;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * The ambient weather gauge - wind always, the sea state when the player is out on
 * water.
 */
@EventBusSubscriber(modid = "berksheepmod", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class WeatherHud {
    /**
     * Index 0 is the calm grey and 1 to 5 are rising levels, so Wind.levelOf must stay within
     * 0..5. Pips only use indices 1..5.
     */
    private static final int[] COLOURS = {0xFFAAAAAA, 0xFF55FF55, 0xFFFFFF55, 0xFFFFAA00, 0xFFFF5555, 0xFFCC55FF};

    private WeatherHud() {}

    @SubscribeEvent
    public static void register(RegisterGuiLayersEvent event) {
        // Drawn above the boss bars so they never cover the gauge.
        event.registerAbove(VanillaGuiLayers.BOSS_OVERLAY,
                ResourceLocation.fromNamespaceAndPath("berksheepmod", "weather_gauge"),
                (graphics, delta) -> draw(graphics, graphics.guiWidth(), delta.getGameTimeDeltaPartialTick(false)));
    }

    private static void draw(GuiGraphics graphics, int width, float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // With no player or level, with the HUD hidden, or with no wind in this level, nothing is
        // drawn.
        if (player == null || mc.level == null || mc.options.hideGui || !Wind.active(mc.level)) return;
        if (!MistConfig.showGauge()) return;
        long time = mc.level.getGameTime();
        double now = time + (double) partialTick;

        Vec3 wind = Wind.at(mc.level, player.getX(), player.getEyeY(), player.getZ(), now);
        double swell = Sea.state(mc.level, player.getX(), player.getZ(), now);
        // Sea counts only where there is a swell and the player is within 12 blocks of sea level,
        // above or below.
        boolean water = swell > 0 && Math.abs(player.getY() - mc.level.getSeaLevel()) < 12;
        if (!shown(mc, player, water)) return;

        // Knots and the name of the wind's direction, nothing more.
        Font font = mc.font;
        int right = width - 6;
        int top = 6;
        Component windName = Component.translatable("hud.berksheepmod.knots",
                Math.round(Wind.knots(wind)),
                Component.translatable("hud.berksheepmod.wind." + Wind.nameOf(wind)));
        int windTextWidth = font.width(windName);
        // The row is laid out right to left: a 16 px icon slot, a 4 px gap, the text, a 4 px gap,
        // then 25 px for five pips at 5 px spacing. With a 320 px screen and 60 px of text, right
        // is 314 and left is 205.
        int left = right - 16 - 4 - windTextWidth - 4 - 25;
        int boxLeft = left - 4;
        // Box height follows the rows that actually show (sea row only on sea).
        // Corner placement comes from the config; offsets move the whole
        // element in one transform rather than per draw call.
        int boxBottom = top + (water ? 27 : 14);
        MistConfig.Corner corner = MistConfig.gaugeCorner();
        // Left corners shift the box so its left edge (boxLeft) lands at x = 3. For example, a
        // boxLeft of 201 gives dx = -198.
        int dx = (corner == MistConfig.Corner.TOP_LEFT || corner == MistConfig.Corner.BOTTOM_LEFT)
                ? 3 - boxLeft : 0;
        // Bottom corners move the box's lower edge to 3 px above the screen bottom. The height
        // depends on whether the sea row shows.
        int dy = (corner == MistConfig.Corner.BOTTOM_LEFT || corner == MistConfig.Corner.BOTTOM_RIGHT)
                ? graphics.guiHeight() - 3 - boxBottom : 0;
        graphics.pose().pushPose();
        graphics.pose().translate(dx, dy, 0);
        // The pop sits in finally so a throw inside box() cannot leave the pose stack unbalanced
        // for later layers.
        try {
            box(graphics, font, player, wind, swell, water, now, partialTick,
                    left, top, right, windTextWidth, windName);
        } finally {
            graphics.pose().popPose();
        }
    }

    private static void box(GuiGraphics graphics, Font font, LocalPlayer player, Vec3 wind, double swell,
            boolean water, double now, float partialTick, int left, int top, int right,
            int windTextWidth, Component windName) {
        int windLevel = Wind.levelOf(wind);
        // --- wind row ---
        graphics.fill(left - 4, top - 3, right + 3, top + (water ? 27 : 14), 0x66000000);
        // Arrow points where the wind goes, measured from where the player
        // looks: an arrow to your right means the wind is blowing to your right.
        double windYaw = Math.toDegrees(Math.atan2(-wind.x, wind.z));
        // windYaw uses the same atan2(-x, z) convention as player yaw. At 0 the wind blows where
        // the player faces, and the unrotated arrow points up the screen.
        float relative = (float) (windYaw - player.getViewYRot(partialTick));
        // A squared length of 1.0e-4 means a speed of 0.01. Anything slower is drawn as calm.
        arrow(graphics, left + 6, top + 5, relative, COLOURS[windLevel], wind.lengthSqr() > 1.0e-4);
        graphics.drawString(font, windName, left + 16, top + 1, COLOURS[windLevel], true);
        pips(graphics, left + 16 + windTextWidth + 4, top + 2, windLevel, 5);

        // --- sea row ---
        if (water) {
            int seaLevel = Sea.levelOf(swell);
            Component seaName = Component.translatable("hud.berksheepmod.sea." + Sea.nameOf(swell));
            // Sea colours sit one step above the level, so even a level-0 sea gets a colour and
            // one lit pip. The index is capped at the last colour.
            int col = COLOURS[Math.min(5, seaLevel + 1)];
            waveIcon(graphics, left + 1, top + 15, col);
            graphics.drawString(font, seaName, left + 16, top + 14, col, true);
            pips(graphics, left + 16 + font.width(seaName) + 4, top + 15, seaLevel + 1, 5);
        }
    }

    /**
     * The gauge shows only when the weather matters: on the water, gliding or
     * in an airborne vehicle, drawing a bow, crossbow or trident, in a carry,
     * or inside a storm cell.
     */
    private static boolean shown(Minecraft mc, LocalPlayer player, boolean water) {
        // On sea, the gauge shows when swimming, riding, or standing no more than 6 blocks above
        // sea level.
        if (water && (player.isInWater() || player.getVehicle() != null
                || player.getY() < mc.level.getSeaLevel() + 6)) return true;
        if (player.isFallFlying()) return true; // elytra
        if (player.getVehicle() != null && !player.getVehicle().onGround()) return true; // airborne vehicle
        // Projectile weapons in use
        if (player.isUsingItem()) {
            var item = player.getUseItem().getItem();
            if (item instanceof BowItem || item instanceof CrossbowItem || item instanceof TridentItem) return true;
        }
        // Involved in a carry
        if (ClientCarryState.heldBy(player.getId()) != null) return true;
        // Inside a storm cell
        for (StormCell cell : Storms.cells(mc.level)) {
            // Only a cell stronger than 0.1 at the player's column counts. Whole game ticks are
            // used, not the partial tick.
            if (cell.strengthAt(player.getX(), player.getZ(), mc.level.getGameTime()) > 0.1f) return true;
        }
        return false;
    }

    private static void pips(GuiGraphics graphics, int x, int y, int lit, int total) {
        for (int i = 0; i < total; i++) {
            int col = i < lit ? COLOURS[i + 1] : 0xFF333333;
            // Pips step up like a staircase. Each is 4 px wide on a 5 px pitch, and pip i is i + 1
            // px tall, growing from 1 to 5.
            graphics.fill(x + i * 5, y + 6 - i, x + i * 5 + 4, y + 7, col);
        }
    }

    /** A small direction arrow built from filled rectangles. */
    private static void arrow(GuiGraphics graphics, int cx, int cy, float degrees, int colour, boolean blowing) {
        // Calm: a dot.
        if (!blowing) {
            graphics.fill(cx - 1, cy - 1, cx + 2, cy + 2, colour);
            return;
        }
        PoseStack pose = graphics.pose();
        pose.pushPose();
        // The half-pixel offset makes the rotation turn about the centre of pixel (cx, cy), not
        // its corner.
        pose.translate(cx + 0.5f, cy + 0.5f, 0);
        pose.mulPose(Axis.ZP.rotationDegrees(degrees));
        // The head lies toward negative y, so at 0 degrees the arrow points up the screen.
        graphics.fill(-1, -2, 1, 6, colour);          // shaft
        graphics.fill(-4, -3, 4, -1, colour);         // head barbs
        graphics.fill(-3, -4, 3, -3, colour);
        graphics.fill(-2, -5, 2, -4, colour);
        graphics.fill(-1, -6, 1, -5, colour);
        graphics.fill(-3, 5, 3, 6, colour);           // tail
        pose.popPose();
    }

    private static void waveIcon(GuiGraphics graphics, int x, int y, int colour) {
        // Two wave periods, one column per pixel, 12 px wide. Each column is 2 px tall, lowered by
        // its profile value.
        int[] profile = {2, 1, 0, 0, 1, 2, 2, 1, 0, 0, 1, 2};
        for (int i = 0; i < profile.length; i++) {
            graphics.fill(x + i, y + 2 + profile[i], x + i + 1, y + 4 + profile[i], colour);
        }
    }
}
