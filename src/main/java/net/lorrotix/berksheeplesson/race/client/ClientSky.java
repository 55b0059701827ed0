package net.lorrotix.berksheeplesson.race.client;

import net.lorrotix.berksheeplesson.race.RaceTime;
import net.lorrotix.berksheeplesson.race.RaceWeather;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;

/**
 * The weather and time of day the server has told the client to impose.
 *
 * <p>Cleared on logout so one world's sky does not carry over to the next.
 */
@EventBusSubscriber(modid = "berksheepmod", value = Dist.CLIENT)
public final class ClientSky {

    /**
     * Both start as REAL, the same values logout restores.
     */
    private static RaceWeather weather = RaceWeather.REAL;
    private static RaceTime time = RaceTime.REAL;

    private ClientSky() {
    }

    /** What the server said. */
    public static void accept(RaceWeather nextWeather, RaceTime nextTime) {
        weather = nextWeather;
        time = nextTime;
    }

    /** Whether anything is being forced at all. */
    public static boolean active() {
        // Either part is enough; forced time with real weather still counts as active.
        return weather.overrides() || time.overrides();
    }

    public static RaceWeather weather() {
        return weather;
    }

    public static RaceTime time() {
        return time;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        force();
    }

    @SubscribeEvent
    public static void onRenderTick(RenderFrameEvent.Post event) {
        force();
    }

    /** Writes the forced weather and time into the client level. */
    private static void force() {
        ClientLevel level = Minecraft.getInstance().level;

        // With no level or nothing forced, the level keeps its own rain, thunder and time.
        if (level == null || !active()) {
            return;
        }

        // Weather and time are written independently, so one can be forced while the other follows
        // the server.
        if (weather.overrides()) {
            level.setRainLevel(weather.rain());
            level.setThunderLevel(weather.thunder());
        }

        if (time.overrides()) {
            level.setDayTime(time.dayTime());
        }
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Reset so the next world starts from the real sky until its server says otherwise.
        weather = RaceWeather.REAL;
        time = RaceTime.REAL;
    }
}
