// Stand-in for Minecraft's ServerPlayer (1.21.1 API, NeoForge 21.1): only what berksheepmod calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.OptionalInt;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private final PlayerAdvancements advancements;
    private final List<Component> messages = new ArrayList<>();
    private final List<RecipeHolder<?>> knownRecipes = new ArrayList<>();
    private int containerCounter;
    private RegistryFriendlyByteBuf openData;
    private Component openTitle;
    private final java.util.Set<ServerBossEvent> bossEvents = new java.util.LinkedHashSet<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation info) {
        super(level, level.getSharedSpawnPos(), 0.0F, profile);
        this.server = server;
        this.advancements = server.getPlayerList().getPlayerAdvancements(this);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    @Override
    public MinecraftServer getServer() { return server; }
    public PlayerAdvancements getAdvancements() { return advancements; }
    @Override
    public boolean isSpectator() { return gameMode.getGameModeForPlayer() == net.minecraft.world.level.GameType.SPECTATOR; }
    @Override
    public boolean isCreative() { return gameMode.isCreative(); }
    /** Puts the player in a game mode (false when in it already); a client's player learns it from its connection. */
    public boolean setGameMode(net.minecraft.world.level.GameType gameMode) { return this.gameMode.changeGameModeForPlayer(gameMode); }
    @Override
    public boolean hasPermissions(int level) { return server.getProfilePermissions(getGameProfile()) >= level; }

    // messages sent to this player; a test reads them back with receivedMessages()
    @Override
    public void sendSystemMessage(Component message) { messages.add(message); }
    public void sendSystemMessage(Component message, boolean actionBar) { messages.add(message); }
    @Override
    public void displayClientMessage(Component message, boolean actionBar) { messages.add(message); }
    public List<Component> receivedMessages() { return messages; }
    /** The boss bars shown to this player, as the boss-event packets sent to its connection leave them. */
    public java.util.Set<ServerBossEvent> bossEvents() { return bossEvents; }

    // menus
    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider) { return openMenu(provider, (Consumer<RegistryFriendlyByteBuf>) null); }
    public OptionalInt openMenu(@Nullable MenuProvider provider, @Nullable Consumer<RegistryFriendlyByteBuf> extraData) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        // The open data goes to the client with the open-screen packet: it is written here as the server writes it.
        openData = new RegistryFriendlyByteBuf(io.netty.buffer.Unpooled.buffer(), registryAccess());
        if (extraData != null) extraData.accept(openData);
        openTitle = provider.getDisplayName();
        containerMenu = menu;
        return OptionalInt.of(containerCounter);
    }
    /** A copy of the open data written when the open menu was opened, to be read by the client. */
    public RegistryFriendlyByteBuf openData() { return openData == null ? null : new RegistryFriendlyByteBuf(openData.copy(), registryAccess()); }
    public Component openTitle() { return openTitle; }
    @Override
    public void closeContainer() {
        if (containerMenu != inventoryMenu) containerMenu.removed(this);
        super.closeContainer();
    }
    /** A dead player's open menu closes: what it held is dropped where he died. */
    @Override
    public void die(net.minecraft.world.damagesource.DamageSource source) {
        super.die(source);
        if (dead) closeContainer();
    }
    /**
     * Each tick a menu the player can no longer use (out of reach, its block gone) closes, and the client's screen with it;
     * a dead player's body goes once its 20 ticks are up.
     */
    @Override
    public void tick() {
        super.tick();
        if (!containerMenu.stillValid(this)) closeContainer();
        if (isDeadOrDying() && ++deathTime >= 20) remove(RemovalReason.KILLED);
    }

    // A respawned player takes over from the old one: its game mode, its inventory when kept, then the mods copy what they keep.
    public void restoreFrom(ServerPlayer that, boolean keepEverything) {
        setGameMode(that.gameMode.getGameModeForPlayer());
        if (keepEverything) {
            for (int i = 0; i < getInventory().getContainerSize(); i++) getInventory().setItem(i, that.getInventory().getItem(i));
            getInventory().selected = that.getInventory().selected;
        }
        if (keepEverything) setHealth(that.getHealth());
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(this, that, !keepEverything));
    }
    @Override
    public int awardRecipes(Collection<RecipeHolder<?>> recipes) {
        int added = 0;
        for (RecipeHolder<?> r : recipes) if (!knownRecipes.contains(r)) { knownRecipes.add(r); added++; }
        return added;
    }
    @Override
    @Nullable
    public Entity changeDimension(DimensionTransition transition) {
        ResourceKey<Level> from = level().dimension();
        Entity moved = super.changeDimension(transition);
        if (moved != null && from != level().dimension()) {
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from, level().dimension()));
        }
        return moved;
    }
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        stopRiding();
        if (level != level()) {
            serverLevel().stopTracking(this);
            var from = level().dimension();
            setLevel(level);
            level.addNewPlayer(this);
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from, level.dimension()));
        }
        moveTo(x, y, z, yRot, xRot);
    }
}
