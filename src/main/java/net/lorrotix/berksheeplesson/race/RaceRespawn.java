package net.lorrotix.berksheeplesson.race;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * A death in a race sends you back to your last gate, with some ground lost.
 */
@EventBusSubscriber(modid = "berksheepmod")
public final class RaceRespawn {

    private RaceRespawn() {}

    /** Where to put someone, in the dimension they were standing in. */
    private record Return(ResourceKey<Level> dimension, Vec3 at, @Nullable java.util.UUID mount) {}

    /** Remembered between the death and the respawn. */
    private static final Map<java.util.UUID, Return> owed = new HashMap<>();

    /**
     * Records where a dying racer should come back, and takes the ground
     * they lose for dying.
     */
    public static void remember(ServerLevel level, ServerPlayer player) {
        Races.Running race = Races.raceOf(level, player.getUUID()).orElse(null);
        if (race == null) return;

        // In a mode where death ends the race there is no return.
        if (!race.config().mode().continuesAfterDeath()) return;

        // Already out: nothing to return to.
        if (race.progressOf(player.getUUID()).out()) return;

        // Ground is lost before the return point is chosen, so the point reflects the reduced
        // progress.
        race.progressOf(player.getUUID()).loseGround(race.config().checkpointLoss());

        Vec3 at = returnPoint(level, race, player);
        // With no spot to return to nothing is owed, but the ground is lost anyway.
        if (at == null) return;

        Entity mount = player.getVehicle();
        owed.put(player.getUUID(), new Return(level.dimension(),
                at, mount == null ? null : mount.getUUID()));
    }

    /** Where to stand your racer: their last gate, or the start before they have one. */
    private static @Nullable Vec3 returnPoint(ServerLevel level, Races.Running race, ServerPlayer player) {
        int reached = race.progressOf(player.getUUID()).reached();
        // Gates count from one: reached 3 returns to gates.get(2); zero or out of range falls back
        // to the start.
        RaceZones.Region box = reached > 0 && reached <= race.gates().size()
                ? race.gates().get(reached - 1)
                : startOf(level, race);
        return box == null ? null : StandHop.safeSpot(level, box, player);
    }

    /** The start zone of the race's horn, if it has one. */
    private static @Nullable RaceZones.Region startOf(ServerLevel level, Races.Running race) {
        BlockPos horn = Races.hornOf(level, race);
        return horn == null ? null : RaceZones.get(level).zoneOf(level, horn, ZoneSlot.START);
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // Removed before any check, so an entry is used at most once.
        Return owing = owed.remove(player.getUUID());
        if (owing == null) return;

        ServerLevel level = player.server.getLevel(owing.dimension());
        // A race that has already ended has nothing to lead them back to.
        if (level != null && Races.raceOf(level, player.getUUID()).isEmpty()) return;
        if (level == null) return;
        // The player keeps their facing.
        player.teleportTo(level, owing.at().x, owing.at().y, owing.at().z,
                player.getYRot(), player.getXRot());

        RaceSounds.respawned(level, player);

        bringMount(level, owing, player);
    }

    private static void bringMount(ServerLevel level, Return owing, ServerPlayer player) {
        if (owing.mount() == null) return;

        // The mount is only looked for in the level they return to.
        Entity mount = level.getEntity(owing.mount());
        if (mount == null || !mount.isAlive()) return;

        // Beside them rather than inside.
        mount.teleportTo(owing.at().x + 1.0f, owing.at().y, owing.at().z);
    }

    /** Disconnecting forfeits the return. */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        owed.remove(event.getEntity().getUUID());
    }
}
