/*
 * A client HUD layer registered above the hotbar on the mod bus. Each frame, unless there is no
 * player or the GUI is hidden, it draws four parts in order: a right-aligned scoreboard with clock
 * and checkpoint, the player's role and team above the hotbar, a centred countdown or GO, and the
 * end-of-race result card. Race data comes from ClientRaceHud and roles and teams from
 * ClientRoster. Team-coloured text cycles through the team's dye colours, changing every 40 game
 * ticks.
 */
package net.lorrotix.berksheeplesson.race.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.lorrotix.berksheeplesson.race.Participation;
import net.lorrotix.berksheeplesson.race.Points;
import net.lorrotix.berksheeplesson.race.RaceConfig;
import net.lorrotix.berksheeplesson.race.RaceHud;
import net.lorrotix.berksheeplesson.race.TeamPattern;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

@EventBusSubscriber(modid = "berksheepmod", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class RaceHudOverlay {

    private static final int FLASH_TICKS = 40;

    private static final int TEXT = 0xFFE6E1F2;
    private static final int DIM = 0xFFB6AFC6;
    private static final int SHADOW = 0x90000000;

    @SubscribeEvent
    public static void register(RegisterGuiLayersEvent event) {
        event.registerAbove(VanillaGuiLayers.HOTBAR,
                ResourceLocation.fromNamespaceAndPath("berksheepmod", "race_hud"),
                OVERLAY);
    }

    private static final LayeredDraw.Layer OVERLAY = (graphics, deltaTracker) -> {
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        int width = graphics.guiWidth();
        int height = graphics.guiHeight();
        Gui gui = Minecraft.getInstance().gui;
        Minecraft mc = Minecraft.getInstance();
        // Nothing is drawn with no player in the world or while the GUI is hidden.
        if (mc.player == null || mc.options.hideGui) {
            return;
        }

        RaceHud.State state = ClientRaceHud.state();
        scoreboard(graphics, mc, width, height, state);
        role(graphics, mc, width, height);
        countdown(graphics, mc, width, height, state);
        result(graphics, mc, width, height);
    };

    private static void role(GuiGraphics graphics, Minecraft mc, int width, int height) {
        if (mc.player.isSpectator()) {
            return;
        }
        Participation role = ClientRoster.roleOf(mc.player.getUUID());
        if (!role.seesColours()) {
            return;
        }
        TeamPattern team = ClientRoster.teamOf(mc.player.getUUID());
        Component line = team.isEmpty()
                ? role.display()
                : Component.translatable("gui.berksheepmod.hud.role", role.display(), team.shortDisplay());
        // The line sits 59 pixels above the bottom, moves 14 down when the game mode cannot hurt
        // the player, then rises 11. At height 240 that gives y=170, or y=184 in a mode where the
        // player cannot be hurt.
        int y = height - 59;
        if (mc.gameMode != null && !mc.gameMode.canHurtPlayer()) {
            y += 14;
        }
        y -= 11;
        int x = (width - mc.font.width(line)) / 2;
        // The shadow box pads the text by 3 pixels on each side and spans from 2 above the
        // baseline to 10 below it.
        graphics.fill(x - 3, y - 2, x + mc.font.width(line) + 3, y + 10, SHADOW);
        graphics.drawString(mc.font, line, x, y, colourOf(team), true);
    }

    private static void scoreboard(GuiGraphics graphics, Minecraft mc, int width, int height, RaceHud.State state) {
        List<RaceHud.Score> scores = state.scores();
        long secondsLeft = state.secondsLeft();
        // The scoreboard is skipped entirely when there are no scores, no time left and no
        // checkpoints.
        if (scores.isEmpty() && secondsLeft <= 0 && !state.hasGates()) {
            return;
        }
        // Lines stack downwards from a quarter of the screen height, each right-aligned 8 pixels
        // from the edge. The clock advances 14 pixels, the checkpoint 12 and each score 11.
        int y = height / 4;
        if (secondsLeft > 0) {
            Component clock = RaceConfig.clock((int) secondsLeft);
            graphics.drawString(mc.font, clock, width - 8 - mc.font.width(clock), y, TEXT, true);
            y += 14;
        }
        if (state.hasGates()) {
            Component gate = Component.translatable("gui.berksheepmod.hud.checkpoint", state.gate(), state.gates());
            graphics.drawString(mc.font, gate, width - 8 - mc.font.width(gate), y, TEXT, true);
            y += 12;
        }
        for (RaceHud.Score score : scores) {
            Component line = Component.translatable("gui.berksheepmod.hud.score", score.shortLabel(),
                    Points.show(score.points()));
            int x = width - 8 - mc.font.width(line);
            graphics.drawString(mc.font, line, x, y, colourOf(score.team()), true);
            y += 11;
        }
    }

    private static void countdown(GuiGraphics graphics, Minecraft mc, int width, int height, RaceHud.State state) {
        // While the GO timer runs it replaces the numeric countdown.
        if (ClientRaceHud.goTicks() > 0) {
            big(graphics, mc, Component.translatable("gui.berksheepmod.hud.go"), width, height / 2 - 40, 4f, 0xFF7CE07C);
            return;
        }
        if (state.countdown() <= 0) {
            return;
        }
        // The last three seconds are drawn in red.
        big(graphics, mc, Component.literal(Integer.toString(state.countdown())), width, height / 2 - 40,
                4f, state.countdown() <= 3 ? 0xFFE05C5C : TEXT);
    }

    private static void result(GuiGraphics graphics, Minecraft mc, int width, int height) {
        RaceHud.Result card = ClientRaceHud.result();
        if (card == null) {
            return;
        }
        int y = height / 2 - 60;
        big(graphics, mc, card.reason(), width, y, 2f, TEXT);
        y += 26;
        // Places count from 1 in the order the standings list arrives.
        int place = 0;
        for (RaceHud.Score score : card.standings()) {
            place++;
            Component line = Component.translatable("gui.berksheepmod.hud.place", place, score.label(),
                    Points.show(score.points()));
            big(graphics, mc, line, width, y, 1.5f, colourOf(score.team()));
            y += 16;
        }
        // The team section appears only when the card lists teammates.
        if (card.mates().isEmpty()) {
            return;
        }
        y += 8;
        Component header = Component.translatable("gui.berksheepmod.hud.your_team", card.yours().display());
        big(graphics, mc, header, width, y, 1f, colourOf(card.yours()));
        y += 12;
        for (RaceHud.Mate mate : card.mates()) {
            big(graphics, mc, Component.translatable("gui.berksheepmod.hud.mate", mate.name(),
                    Points.show(mate.points())), width, y, 1f, DIM);
            y += 11;
        }
    }

    private static void big(GuiGraphics graphics, Minecraft mc, Component text, int width, int y, float scale, int colour) {
        PoseStack pose = graphics.pose();
        pose.pushPose();
        pose.scale(scale, scale, 1f);
        // The pose scale also scales coordinates, so the width and y are divided by the scale to
        // centre in screen space. With width 320, scale 4 and text 20 wide, x=(80-20)/2=30 scaled
        // units, which is 120 screen pixels.
        float x = (width / scale - mc.font.width(text)) / 2f;
        graphics.fill((int) x - 3, (int) (y / scale) - 2, (int) x + mc.font.width(text) + 3, (int) (y / scale) + 10, SHADOW);
        graphics.drawString(mc.font, text, (int) x, (int) (y / scale), colour, true);
        pose.popPose();
    }

    private static int colourOf(TeamPattern team) {
        List<DyeColor> colours = team.colours();
        if (colours.isEmpty()) {
            return TEXT;
        }
        Minecraft mc = Minecraft.getInstance();
        long time = mc.level == null ? 0 : mc.level.getGameTime();
        // The colour index advances every 40 ticks and wraps at the list size. With three colours
        // at game time 100, 100/40=2 selects the third colour. With no level loaded, the time is
        // 0, so the first colour is used. The OR adds full alpha.
        return 0xFF000000 | colours.get((int) ((time / 40) % colours.size())).getTextColor();
    }
}
