package net.lorrotix.berksheeplesson.race.client;

import net.lorrotix.berksheeplesson.race.Ghosts;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

/**
 * What the client last heard about the ghosts: which take, at which horn, and the level's clock
 * when that news arrived.
 */
@EventBusSubscriber(modid = "berksheepmod", value = Dist.CLIENT)
public final class ClientGhosts {

    private static Ghosts.Take take = Ghosts.Take.NONE;
    private static BlockPos horn = BlockPos.ZERO;
    private static long startTick;
    /**
     * Wraps past the int range instead of failing, so readers should compare it for equality with
     * the value they last saw.
     */
    private static int version;

    private ClientGhosts() {
    }

    /**
     * The server's answer. Pins the start to the level's clock at the moment it arrives rather
     * than at the moment it was sent.
     */
    public static void accept(BlockPos at, Ghosts.Take arrived) {
        horn = at;
        take = arrived;
        // Bumped on every answer, even one repeating the current take, so readers also notice the
        // new start tick.
        version++;

        var mc = Minecraft.getInstance();
        // With no level loaded there is no clock to read, so the start falls back to 0.
        startTick = mc.level == null ? 0 : mc.level.getGameTime();
    }

    /** The current take. */
    public static Ghosts.Take take() {
        return take;
    }

    /** Where the dragon horn sits. */
    public static BlockPos horn() {
        return horn;
    }

    /** The level's clock when the take arrived. */
    public static long startTick() {
        return startTick;
    }

    /** Bumps whenever the state changes. */
    public static int version() {
        return version;
    }

    /** Whether a take is running. */
    public static boolean running() {
        return take.exists();
    }

    /** Cleared on logout. */
    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        take = Ghosts.Take.NONE;
        horn = BlockPos.ZERO;
        version++;
    }
}
