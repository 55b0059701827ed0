package net.lorrotix.berksheeplesson.race.client;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.lorrotix.berksheeplesson.race.Participation;
import net.lorrotix.berksheeplesson.race.RaceRoster;
import net.lorrotix.berksheeplesson.race.TeamPattern;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.DyeColor;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

/**
 * The riders' roles and team colours as the server last sent them. Riders not in the roster are
 * outcasts with no team.
 *
 * <p>Cleared when the client's level unloads.
 */
@EventBusSubscriber(modid = "berksheepmod", value = Dist.CLIENT)
public class ClientRoster {

    /** Ticks each team colour is shown before the name tag switches to the next. */
    private static final int FLASH_TICKS = 40;

    /**
     * Empty at start and after unload, so every rider reads as an outcast with no team.
     */
    private static Map<UUID, RaceRoster.Colours> roster = Map.of();

    /** The server's answer, replacing whatever was known before. */
    public static void accept(Map<UUID, RaceRoster.Colours> incoming) {
        // Copied, so later changes to the caller's map do not reach the roster; the incoming order
        // is kept.
        roster = new LinkedHashMap<>(incoming);
    }

    /** Unknown riders are outcasts. */
    public static Participation roleOf(UUID player) {
        RaceRoster.Colours colours = roster.get(player);
        return colours == null ? Participation.OUTCAST : colours.role();
    }

    /** Unknown riders have no team. */
    public static TeamPattern teamOf(UUID player) {
        RaceRoster.Colours colours = roster.get(player);
        return colours == null ? TeamPattern.NONE : colours.team();
    }

    /** Whether this client's local player has a role that sees colours. */
    public static boolean seesColours() {
        var mc = Minecraft.getInstance();

        return mc.player != null && roleOf(mc.player.getUUID()).seesColours();
    }

    /**
     * Colours the name tag with the entity's team colours, cycling through them.
     *
     * <p>Only done when the local player can see colours and the entity's team has any.
     */
    @SubscribeEvent
    public static void onRenderName(RenderNameTagEvent event) {
        // Checked before any lookup of the entity, so a viewer whose role sees no colours leaves
        // every tag untouched.
        if (!seesColours()) {
            return;
        }

        Entity entity = event.getEntity();
        List<DyeColor> colours = teamOf(entity.getUUID()).colours();

        if (colours.isEmpty()) {
            return;
        }

        var mc = Minecraft.getInstance();
        long time = mc.level == null ? 0 : mc.level.getGameTime();
        // Each colour holds for 40 ticks of level time: with three colours, ticks 0-39 show the
        // first, 40-79 the second, 120 the first again. The remainder is below the list size, so
        // the int cast cannot overflow.
        DyeColor showing = colours.get((int) ((time / FLASH_TICKS) % colours.size()));

        Component name = event.getContent();
        // The content is copied before styling, so the entity's own name component keeps its
        // style.
        event.setContent(name.copy().withStyle(Style.EMPTY.withColor(showing.getTextColor())));
    }

    /** The next world must not inherit this one's line-up. */
    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // Only the level this client is showing; other unloads keep the roster.
        if (event.getLevel().isClientSide() && Minecraft.getInstance().level == event.getLevel()) {
            roster = Map.of();
        }
    }
}
