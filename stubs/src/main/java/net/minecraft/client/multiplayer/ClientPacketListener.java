// Stand-in for Minecraft's ClientPacketListener (1.21.1 API): the integrated client's end of its connection.
package net.minecraft.client.multiplayer;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * Joins the client to the integrated server's player it plays as. Payloads the server sends that reach this player
 * wait for the client's next tick; payloads, button clicks and menu closes the client sends wait for the server's next
 * tick. Each client tick the client's copies follow the server: a new client level when the player changed dimension,
 * the level's clock (the time packet, every 20 server ticks), the loaded chunks within view and the blocks changed in
 * them, the local player's place, inventory, health and food level (a death opens the death screen), the other
 * entities of its level within view (made, moved and dropped as the game's entity tracking does) and who rides what,
 * the boss bars shown to the player and the open menu's slots and data slots. A respawned player takes the dead one's
 * place: the client plays a new local player as the new server player.
 */
public class ClientPacketListener {
    private final Minecraft minecraft;
    private ServerPlayer serverPlayer;
    private final Queue<CustomPacketPayload> inbox = new ArrayDeque<>();
    private final Map<Integer, Entity> copies = new HashMap<>();
    private static final double VIEW = 160;
    /** The server's view distance in chunks, as the game's default. */
    private static final int VIEW_DISTANCE = 10;
    private final Set<Long> sentChunks = new HashSet<>();
    /** The server level the client's level copies, and whether the time packet is due before the 20 ticks are up. */
    private ServerLevel following;
    private boolean timeDue = true;

    public ClientPacketListener(Minecraft minecraft, ServerPlayer serverPlayer) {
        this.minecraft = minecraft;
        this.serverPlayer = serverPlayer;
        this.following = (ServerLevel) serverPlayer.level();
        NetworkRegistry.connect(this::sent);
    }

    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    /** The server's player of this connection: the one in the player list, which a respawn replaces. */
    private ServerPlayer player() {
        return serverPlayer.server.getPlayerList().getPlayer(serverPlayer.getUUID());
    }

    private void sent(NetworkRegistry.Sent sent) {
        if (sent.flow() == PacketFlow.SERVERBOUND) {
            serverPlayer.server.execute(() -> NetworkRegistry.receive(sent.payload(), PacketFlow.SERVERBOUND, serverPlayer, Runnable::run));
        } else if (reaches(sent.target())) {
            synchronized (inbox) {
                inbox.add(sent.payload());
            }
        }
    }

    /** Whether a clientbound send's target takes in this client's player. */
    private boolean reaches(Object target) {
        ServerPlayer serverPlayer = player();
        if (target instanceof NetworkRegistry.Tracking t) {
            return t.entity() == serverPlayer ? t.andSelf() : t.entity().level() == serverPlayer.level();
        }
        return target == serverPlayer || target instanceof ServerLevel level && level == serverPlayer.level()
                || "all players".equals(target);
    }

    /** A container button click: the server's open menu takes it, as the game's button-click packet does. */
    public void sendButtonClick(int containerId, int buttonId) {
        serverPlayer.server.execute(() -> {
            AbstractContainerMenu menu = serverPlayer.containerMenu;
            if (menu != null && menu.containerId == containerId && menu.stillValid(serverPlayer)
                    && menu.clickMenuButton(serverPlayer, buttonId)) {
                menu.broadcastChanges();
            }
        });
    }

    /** The client's player swung an arm: the server's player swings it, as the game's swing packet does. */
    public void sendSwing(net.minecraft.world.InteractionHand hand) {
        serverPlayer.server.execute(() -> serverPlayer.swing(hand));
    }

    /** The client closed its menu's screen: the server closes the player's menu, as the game's close packet does. */
    public void send(ServerboundContainerClosePacket packet) {
        serverPlayer.server.execute(() -> {
            AbstractContainerMenu menu = serverPlayer.containerMenu;
            if (menu != null && menu.containerId == packet.getContainerId()) serverPlayer.closeContainer();
        });
    }

    /** The death screen's Respawn: the server brings its dead player back on its next tick, as the game's request does. */
    public void sendRespawn() {
        serverPlayer.server.execute(() -> {
            ServerPlayer dead = player();
            if (dead.isDeadOrDying()) dead.server.getPlayerList().respawn(dead, false, Entity.RemovalReason.KILLED);
        });
    }

    /** The client's tick of its connection: follows the server, then handles the payloads that arrived. */
    public void tick() {
        if (minecraft.level != null) minecraft.level.tickTime();
        ServerPlayer now = player();
        if (now != serverPlayer) respawned(now);
        followLevel();
        follow();
        // A change of the player's game mode, as the game-event packet tells it.
        if (minecraft.gameMode.getPlayerMode() != serverPlayer.gameMode.getGameModeForPlayer()) {
            minecraft.gameMode.setLocalMode(serverPlayer.gameMode.getGameModeForPlayer());
        }
        while (true) {
            CustomPacketPayload payload;
            synchronized (inbox) {
                payload = inbox.poll();
            }
            if (payload == null) break;
            NetworkRegistry.receive(payload, PacketFlow.CLIENTBOUND, minecraft.player, Runnable::run);
        }
    }

    /** The respawn packet: a new local player with the new player's id in the old one's place; the death screen goes. */
    private void respawned(ServerPlayer fresh) {
        serverPlayer = fresh;
        LocalPlayer old = minecraft.player, local = new LocalPlayer(minecraft, minecraft.level, fresh.getGameProfile());
        local.setId(fresh.getId());
        local.connection = this;
        local.receivedMessages().addAll(old.receivedMessages()); // the chat stays
        minecraft.gameMode.getPlayerMode().updatePlayerAbilities(local.getAbilities());
        old.discard();
        minecraft.player = local;
        minecraft.level.addEntity(local);
        if (minecraft.screen instanceof DeathScreen) minecraft.setScreen(null);
    }

    /**
     * The player's level as the server sends it: on a change of dimension a client level of that dimension (the old one
     * unloaded), the time packet, the chunks loaded within view and dropped outside it, and each block change in them.
     */
    private void followLevel() {
        ServerLevel server = (ServerLevel) serverPlayer.level();
        if (server != following) {
            NeoForge.EVENT_BUS.post(new LevelEvent.Unload(minecraft.level));
            minecraft.level = new ClientLevel(server.dimension(), server.registryAccess(), server.dimensionType());
            minecraft.player.setLevel(minecraft.level);
            minecraft.level.addEntity(minecraft.player);
            copies.clear();
            following = server;
            sentChunks.clear();
            timeDue = true;
        }
        ClientLevel level = minecraft.level;
        if (timeDue || server.getServer().getTickCount() % 20 == 0) {
            level.setTimeFromServer(server.getGameTime(), server.getDayTime(), server.getGameRules().getBoolean(GameRules.RULE_DAYLIGHT));
            timeDue = false;
        }
        // Each level's block changes go out to the players seeing them; this client sees only its level's.
        for (ServerLevel other : server.getServer().getAllLevels()) if (other != server) other.getChunkSource().broadcastChanges();
        for (long at : server.getChunkSource().broadcastChanges()) {
            BlockPos pos = BlockPos.of(at);
            if (!sentChunks.contains(ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4))) continue;
            BlockState state = server.getBlockState(pos);
            level.setServerVerifiedBlockState(pos, state, 19);
            BlockEntity be = state.hasBlockEntity() ? server.getBlockEntity(pos) : null;
            if (be != null && be.getUpdatePacket() instanceof ClientboundBlockEntityDataPacket data) {
                BlockEntity copy = level.getBlockEntity(pos);
                if (copy != null && copy.getType() == data.getType()) copy.onDataPacket(null, data, level.registryAccess());
            }
        }
        ChunkPos centre = serverPlayer.chunkPosition();
        sentChunks.removeIf(at -> {
            ChunkPos pos = new ChunkPos(at);
            if (Math.max(Math.abs(pos.x - centre.x), Math.abs(pos.z - centre.z)) <= VIEW_DISTANCE) return false;
            level.getChunkSource().drop(pos);
            return true;
        });
        for (int x = centre.x - VIEW_DISTANCE; x <= centre.x + VIEW_DISTANCE; x++) {
            for (int z = centre.z - VIEW_DISTANCE; z <= centre.z + VIEW_DISTANCE; z++) {
                LevelChunk chunk = sentChunks.contains(ChunkPos.asLong(x, z)) ? null : server.loadedChunk(x, z);
                if (chunk == null) continue;
                level.getChunkSource().replaceWithPacketData(new ClientboundLevelChunkWithLightPacket(chunk));
                sentChunks.add(ChunkPos.asLong(x, z));
            }
        }
    }

    private void follow() {
        Player local = minecraft.player;
        ClientLevel level = minecraft.level;
        copyPlace(serverPlayer, local);
        for (int i = 0; i < serverPlayer.getInventory().getContainerSize(); i++) {
            local.getInventory().setItem(i, serverPlayer.getInventory().getItem(i).copy());
        }
        local.getInventory().selected = serverPlayer.getInventory().selected;
        // The health and food level, as the game's set-health packet sends them (the client's use check reads the food);
        // a death opens the death screen, as the combat-kill packet does.
        local.setHealth(serverPlayer.getHealth());
        local.getFoodData().setFoodLevel(serverPlayer.getFoodData().getFoodLevel());
        if (local.isDeadOrDying() && !(minecraft.screen instanceof DeathScreen)) minecraft.setScreen(new DeathScreen());
        Map<Integer, Entity> seen = new HashMap<>();
        for (Entity e : ((ServerLevel) serverPlayer.level()).getAllEntities()) {
            // The client sees what is within its view of the player: ten chunks, as the game's default tracking range.
            if (e == serverPlayer || e.distanceToSqr(serverPlayer) > VIEW * VIEW) continue;
            Entity copy = copies.get(e.getId());
            if (copy == null) copy = spawn(e, level);
            if (copy == null) continue;
            copyPlace(e, copy);
            if (e instanceof LivingEntity living && copy instanceof LivingEntity shown) copyEquipment(living, shown);
            seen.put(e.getId(), copy);
        }
        for (Map.Entry<Integer, Entity> old : copies.entrySet()) {
            if (!seen.containsKey(old.getKey())) old.getValue().discard();
        }
        copies.clear();
        copies.putAll(seen);
        // Who rides what, as the set-passengers packet tells it when tracking starts and on each change.
        seen.put(serverPlayer.getId(), local);
        for (Map.Entry<Integer, Entity> tracked : seen.entrySet()) {
            Entity vehicle = tracked.getValue();
            Entity original = tracked.getKey() == serverPlayer.getId() ? serverPlayer : ((ServerLevel) serverPlayer.level()).getEntity(tracked.getKey());
            List<Entity> riders = original.getPassengers().stream().map(p -> seen.get(p.getId())).filter(java.util.Objects::nonNull).toList();
            if (riders.equals(vehicle.getPassengers())) continue;
            vehicle.ejectPassengers();
            for (Entity rider : riders) rider.startRiding(vehicle, true);
        }
        if (local.isPassenger() && !serverPlayer.isPassenger()) local.stopRiding();
        // The boss bars shown to the player: added, updated and removed as the game's boss-event packets do.
        List<ServerBossEvent> shownBars = List.copyOf(serverPlayer.bossEvents());
        Map<UUID, LerpingBossEvent> bars = minecraft.gui.getBossOverlay().events;
        bars.keySet().removeIf(id -> shownBars.stream().noneMatch(b -> b.getId().equals(id)));
        for (ServerBossEvent b : shownBars) {
            LerpingBossEvent bar = bars.computeIfAbsent(b.getId(),
                    id -> new LerpingBossEvent(id, b.getName(), b.getProgress(), b.getColor(), b.getOverlay()));
            bar.setName(b.getName());
            bar.setProgress(b.getProgress());
        }
        AbstractContainerMenu menu = serverPlayer.containerMenu, shown = local.containerMenu;
        if (menu != null && shown != null && menu.containerId == shown.containerId) {
            for (int i = 0; i < Math.min(menu.slots.size(), shown.slots.size()); i++) {
                shown.slots.get(i).set(menu.slots.get(i).getItem().copy());
            }
            for (int i = 0; i < Math.min(menu.dataCount(), shown.dataCount()); i++) shown.setData(i, menu.getData(i));
        }
    }

    /** The client's copy of an entity the server added: same type, id, UUID and saved data. */
    private static Entity spawn(Entity original, ClientLevel level) {
        Entity copy = original.getType().create(level);
        if (copy == null) return null;
        copy.load(original.saveWithoutId(new net.minecraft.nbt.CompoundTag()));
        copy.setId(original.getId());
        level.addEntity(copy);
        return copy;
    }

    /** The worn and held items that differ from the copy's, as the game's equipment packet sends them to the trackers. */
    private static void copyEquipment(LivingEntity from, LivingEntity to) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (!ItemStack.matches(from.getItemBySlot(slot), to.getItemBySlot(slot))) to.setItemSlot(slot, from.getItemBySlot(slot).copy());
        }
    }

    private static void copyPlace(Entity from, Entity to) {
        to.xo = from.xo;
        to.yo = from.yo;
        to.zo = from.zo;
        to.xOld = from.xOld;
        to.yOld = from.yOld;
        to.zOld = from.zOld;
        to.yRotO = from.yRotO;
        to.xRotO = from.xRotO;
        to.setPos(from.getX(), from.getY(), from.getZ());
        to.setYRot(from.getYRot());
        to.setXRot(from.getXRot());
        to.setDeltaMovement(from.getDeltaMovement());
        to.setShiftKeyDown(from.isShiftKeyDown());
    }
}
