package net.lorrotix.berksheeplesson.worldgen;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.lorrotix.berksheeplesson.util.ModConfig;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;

import org.slf4j.LoggerFactory;

/**
 * Cloud generation is gated by one world-bound game rule, checked by every cloud feature
 * before it places anything. The rule is seeded from the mod config when a server starts.
 */
@EventBusSubscriber(modid = "berksheepmod")
public final class MistClouds {
    /**
     * The rule defaults to true and is registered when this class loads.
     */
    public static final GameRules.Key<GameRules.BooleanValue> RULE =
        GameRules.register("generateMistClouds", GameRules.Category.MISC, GameRules.BooleanValue.create(true));

    /**
     * The marker file lives in the world folder, so each world remembers the config value it last
     * applied.
     */
    private static final String SEEN_FILE = "berksheepmod_mist_clouds_config.txt";

    private MistClouds() {
    }

    /**
     * Calling this loads the class, which runs the RULE registration.
     */
    public static void init() {
    }

    /** Whether clouds may generate in this level. */
    public static boolean generate(WorldGenLevel level) {
        return level.getLevel().getGameRules().getBoolean(RULE);
    }

    @SubscribeEvent
    public static void onServerAboutToStart(ServerAboutToStartEvent event) {
        apply(event.getServer());
    }

    // copies the config value into the world's game rule only when it differs from the value
    // last recorded in a marker file in the world folder, so the rule can otherwise be changed in game
    static void apply(MinecraftServer server) {
        String wanted = Boolean.toString(ModConfig.generateMistClouds());
        Path seen = server.getWorldPath(LevelResource.ROOT).resolve(SEEN_FILE);
        try {
            // Trim allows trailing whitespace or a newline in the marker.
            if (Files.exists(seen) && wanted.equals(Files.readString(seen).trim())) {
                return; // config unchanged since it was last recorded; leave the rule as it is
            }
            server.getWorldData().getGameRules().getRule(RULE).set(Boolean.parseBoolean(wanted), null);
            // The marker is written only after the rule is set. If the write fails, the next start
            // applies the config again.
            Files.writeString(seen, wanted);
        } catch (IOException e) {
            // A file error is only logged and the server still starts. The rule may not have been
            // updated.
            LoggerFactory.getLogger("berksheepmod").warn("Could not read or record the mist cloud setting", e);
        }
    }
}
