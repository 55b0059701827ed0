// Stand-in for Minecraft's MinecraftServer (1.21.1 API): only what berksheepmod calls.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalLong;
import java.util.Set;
import java.util.function.BooleanSupplier;
import javax.annotation.Nullable;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;

// Plain: one overworld kept in memory (no generator: chunks start empty), its players, commands and tick count.
// Console feedback is kept in consoleMessages() and printed by whoever drives the server.
public class MinecraftServer implements CommandSource {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Path serverDirectory;
    private final RegistryAccess.Frozen registryAccess;
    private final PlayerList playerList = new PlayerList(this);
    private final GameProfileCache profileCache = new GameProfileCache();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final Commands commands = new Commands();
    private final PotionBrewing potionBrewing = PotionBrewing.EMPTY;
    private final List<Component> consoleMessages = new ArrayList<>();
    private final List<Runnable> tickTasks = new ArrayList<>();
    private int tickCount;
    private boolean running = true;

    public MinecraftServer() {
        try {
            this.serverDirectory = Files.createTempDirectory("berksheep-server");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        this.registryAccess = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
        DimensionType overworld = new DimensionType(OptionalLong.empty(), true, false, false, true, 1.0, -64, 384, 384, 0.0F);
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, overworld, null, null, 0L));
    }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    @Nullable public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public Set<ResourceKey<Level>> levelKeys() { return levels.keySet(); }
    public Path getServerDirectory() { return serverDirectory; }
    public Path getWorldPath(LevelResource resource) { return serverDirectory.resolve("world").resolve(resource.getId()).normalize(); }
    public ReloadableServerRegistries.Holder reloadableRegistries() { return new ReloadableServerRegistries.Holder(registryAccess); }
    public RegistryAccess.Frozen registryAccess() { return registryAccess; }
    public PlayerList getPlayerList() { return playerList; }
    @Nullable public GameProfileCache getProfileCache() { return profileCache; }
    public ServerAdvancementManager getAdvancements() { return advancements; }
    public Commands getCommands() { return commands; }
    public PotionBrewing potionBrewing() { return potionBrewing; }
    public int getTickCount() { return tickCount; }
    public boolean isRunning() { return running; }
    public void halt(boolean wait) { running = false; }
    public boolean isDedicatedServer() { return true; }
    public int getProfilePermissions(GameProfile profile) { return 4; }
    public CommandSourceStack createCommandSourceStack() {
        ServerLevel level = overworld();
        return new CommandSourceStack(this, Vec3.atLowerCornerOf(level.getSharedSpawnPos()), level, 4, "Server", Component.literal("Server"), this, null);
    }
    @Override
    public void sendSystemMessage(Component message) { consoleMessages.add(message); }
    @Override
    public boolean acceptsSuccess() { return true; }
    @Override
    public boolean acceptsFailure() { return true; }
    @Override
    public boolean shouldInformAdmins() { return true; }
    public List<Component> consoleMessages() { return consoleMessages; }
    public void execute(Runnable task) { tickTasks.add(task); }

    public void tickServer(BooleanSupplier hasTimeLeft) {
        tickCount++;
        List<Runnable> tasks = List.copyOf(tickTasks);
        tickTasks.clear();
        tasks.forEach(Runnable::run);
        for (ServerLevel level : levels.values()) level.tick();
    }
}
