package net.lorrotix.berksheeplesson.race.client;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.race.RaceHud;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

/**
 * What the server last told this client about the race: the HUD state, the GO countdown and the
 * last result. All of it clears when the client's level unloads.
 */
@EventBusSubscriber(modid = "berksheepmod", value = Dist.CLIENT)
public class ClientRaceHud {

    /** Two seconds of GO. */
    private static final int GO_TICKS = 40;

    /** Results stay up for ten seconds. */
    private static final int RESULT_TICKS = 200;

    private static RaceHud.State state = RaceHud.State.IDLE;
    @Nullable
    private static RaceHud.Result result;

    private static int goTicks;
    private static int resultTicks;

    /** The server's HUD state. */
    public static void accept(RaceHud.State incoming) {
        state = incoming;

        // Each GO resets the countdown to 40 ticks, so a repeated GO restarts it rather than
        // adding to it.
        if (incoming.go()) {
            goTicks = GO_TICKS;
        }

        // A new start clears the last result.
        if (incoming.go()) {
            clearResult();
        }
    }

    /** The race finished: the result is shown for a while, then cleared. */
    public static void accept(RaceHud.Result incoming) {
        result = incoming;
        // A second result replaces the first and restarts its 200-tick timer.
        resultTicks = RESULT_TICKS;
    }

    public static RaceHud.State state() {
        return state;
    }

    @Nullable
    public static RaceHud.Result result() {
        return result;
    }

    /** Ticks left of GO. */
    public static int goTicks() {
        return goTicks;
    }

    private static void clearResult() {
        result = null;
        resultTicks = 0;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Stops at 0, so goTicks() reads 0 once GO has been up for 40 ticks.
        if (goTicks > 0) {
            goTicks--;
        }

        // The pre-decrement clears the result only on the tick the counter reaches 0; a counter
        // already at 0 is left alone.
        if (resultTicks > 0 && --resultTicks == 0) {
            clearResult();
        }
    }

    /** Resets everything when the client's own level unloads. */
    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // Only the level this client is showing counts; unloading any other level leaves the HUD
        // as it is.
        if (event.getLevel().isClientSide() && Minecraft.getInstance().level == event.getLevel()) {
            state = RaceHud.State.IDLE;
            goTicks = 0;
            clearResult();
        }
    }
}
