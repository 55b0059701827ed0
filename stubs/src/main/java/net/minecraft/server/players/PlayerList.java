// Stand-in for Minecraft's PlayerList (1.21.1 API): only what berksheepmod calls.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, ServerPlayer> playersByUUID = new HashMap<>();
    private final Map<UUID, PlayerAdvancements> advancements = new HashMap<>();
    private final Map<UUID, Integer> ops = new HashMap<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public MinecraftServer getServer() { return server; }
    public List<ServerPlayer> getPlayers() { return players; }
    @Nullable public ServerPlayer getPlayer(UUID id) { return playersByUUID.get(id); }
    @Nullable
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getGameProfile().getName().equalsIgnoreCase(name)) return p;
        return null;
    }
    // Stand-in for the login path: puts a made player into its level and the list.
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        playersByUUID.put(player.getUUID(), player);
        player.serverLevel().addNewPlayer(player);
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.OnDatapackSyncEvent(this, player));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }
    /**
     * Unlike the game, this saves neither the player's data nor its advancements before removal.
     */
    public void remove(ServerPlayer player) {
        player.closeContainer(); // a leaving player's open menu closes first, its items back in his inventory
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.serverLevel().removePlayerImmediately(player, net.minecraft.world.entity.Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
        playersByUUID.remove(player.getUUID());
    }
    // Back from death (or the End): a new player in the old one's place, at the world spawn.
    public ServerPlayer respawn(ServerPlayer player, boolean keepInventory, net.minecraft.world.entity.Entity.RemovalReason reason) {
        players.remove(player);
        player.serverLevel().removePlayerImmediately(player, reason);
        net.minecraft.server.level.ServerLevel level = server.overworld();
        ServerPlayer fresh = new ServerPlayer(server, level, player.getGameProfile(), net.minecraft.server.level.ClientInformation.createDefault());
        fresh.restoreFrom(player, keepInventory);
        // This is always the overworld's shared spawn, whereas the game first tries the player's
        // own respawn point and dimension.
        fresh.moveTo(net.minecraft.world.phys.Vec3.atBottomCenterOf(level.getSharedSpawnPos()));
        level.addNewPlayer(fresh);
        players.add(fresh);
        playersByUUID.put(fresh.getUUID(), fresh);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, keepInventory));
        return fresh;
    }
    // Operators, as the op command and ops list keep them: each at the server's operator level.
    public void op(com.mojang.authlib.GameProfile profile) { ops.put(profile.getId(), server.getOperatorUserPermissionLevel()); }
    public void deop(com.mojang.authlib.GameProfile profile) { ops.remove(profile.getId()); }
    public boolean isOp(com.mojang.authlib.GameProfile profile) { return ops.containsKey(profile.getId()); }
    public int opLevel(com.mojang.authlib.GameProfile profile) { return ops.getOrDefault(profile.getId(), 0); }
    public PlayerAdvancements getPlayerAdvancements(ServerPlayer player) {
        return advancements.computeIfAbsent(player.getUUID(), id -> new PlayerAdvancements(player));
    }
}
