// Stand-in for the client half of NeoForge's loader and Minecraft's client start (NeoForge 21.1): the host's part only.
package net.neoforged.fml.loading;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.datafixers.util.Pair;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The integrated client: a {@link Minecraft} with its resources read from the mods' assets, the renderers and layer
 * definitions built, the client's reload events posted, a client level and a local player joined to a player of the
 * integrated server, and the client commands. Each server tick is followed by a client tick.
 */
public final class StandInClient {
    private final Minecraft minecraft;
    private final ClientPacketListener connection;
    private final Map<Object, Object> screens;
    private final CommandDispatcher<CommandSourceStack> commands;
    private final PrintStream out;
    private final List<String> notes = new ArrayList<>();
    private int chatPrinted;

    StandInClient(MinecraftServer server, List<Path> modRoots, Map<Object, Object> screens, Map<Object, Object> entityRenderers,
            Map<Object, Object> blockEntityRenderers, Map<Object, Object> layerDefinitions,
            CommandDispatcher<CommandSourceStack> commands, IEventBus modBus, PrintStream out) {
        this.screens = screens;
        this.commands = commands;
        this.out = out;
        // The client's resources: the game's own (the stand-in's vanilla pack) under the mods', which take precedence.
        List<Path> packs = new ArrayList<>(modRoots);
        for (Path root : modRoots) if (Files.isDirectory(root.resolve("vanilla/assets"))) packs.add(root.resolve("vanilla"));
        ResourceManager resources = new Assets(packs);
        minecraft = new Minecraft(FMLPaths.GAMEDIR.get().toFile(), resources);
        modBus.post(new RegisterColorHandlersEvent.Block(minecraft.getBlockColors()));
        modBus.post(new RegisterColorHandlersEvent.Item(minecraft.getItemColors(), minecraft.getBlockColors()));
        minecraft.getLanguageManager().onResourceManagerReload(resources);
        buildRenderers(entityRenderers, layerDefinitions, modBus);
        modBus.post(new RegisterParticleProvidersEvent(minecraft.particleEngine));
        List<Pair<ShaderInstance, Consumer<ShaderInstance>>> shaders = new ArrayList<>();
        modBus.post(new RegisterShadersEvent(resources, shaders));
        shaders.forEach(p -> p.getSecond().accept(p.getFirst()));
        bakeModels(modBus);
        notes.add("client: " + shaders.size() + " shaders, " + minecraft.particleEngine.providers() + " particle providers, "
                + blockEntityRenderers.size() + " block-entity renderers (drawn by nothing here)");

        // The integrated server's player this client plays as, and its copy in the client's level. The client is
        // connected before the server places its player, so what the server sends at login reaches it.
        ServerLevel overworld = server.overworld();
        ServerPlayer serverPlayer = new ServerPlayer(server, overworld, new GameProfile(UUID.randomUUID(), "Dev"),
                ClientInformation.createDefault());
        connection = new ClientPacketListener(minecraft, serverPlayer);
        server.getPlayerList().placeNewPlayer(serverPlayer);
        minecraft.level = new ClientLevel(overworld.dimension(), server.registryAccess(), overworld.dimensionType());
        LocalPlayer player = new LocalPlayer(minecraft, minecraft.level, serverPlayer.getGameProfile());
        player.setId(serverPlayer.getId());
        minecraft.player = player;
        minecraft.level.addEntity(player);
        player.connection = connection;
        minecraft.gameMode = new MultiPlayerGameMode(minecraft, connection);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(minecraft.gameMode, player));
    }

    List<String> notes() {
        return notes;
    }

    public Minecraft minecraft() {
        return minecraft;
    }

    /** The integrated server's player the client plays as. */
    public ServerPlayer serverPlayer() {
        return connection.serverPlayer();
    }

    /**
     * One client tick: the tick events around the connection's work and the client's queued tasks; then a menu the
     * server opened gets its screen, and the client renders a frame.
     */
    public void tick() {
        minecraft.tick(connection::tick);
        openMenuScreen();
        printChat();
        minecraft.renderFrame();
    }

    /**
     * The server opened a menu for this client's player: the client builds its side from the menu type and the open
     * data the server wrote, and shows the screen registered for the type, as the game's open-screen packet does.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void openMenuScreen() {
        ServerPlayer server = connection.serverPlayer();
        AbstractContainerMenu open = server.containerMenu;
        LocalPlayer player = minecraft.player;
        if (open == server.inventoryMenu) {
            if (player.containerMenu != player.inventoryMenu) {
                player.containerMenu = player.inventoryMenu;
                minecraft.setScreen(null);
            }
            return;
        }
        if (player.containerMenu.containerId == open.containerId) return;
        MenuType type = open.getType();
        RegistryFriendlyByteBuf data = server.openData();
        AbstractContainerMenu menu = type.create(open.containerId, player.getInventory(), data);
        player.containerMenu = menu;
        MenuScreens.ScreenConstructor constructor = (MenuScreens.ScreenConstructor) screens.get(type);
        if (constructor != null) minecraft.setScreen((Screen) constructor.create(menu, player.getInventory(), server.openTitle()));
    }

    boolean hasCommand(String line) {
        String name = line.split(" ", 2)[0];
        return commands.getRoot().getChild(name) != null;
    }

    /** Runs a client command as the player types it in chat; its messages go to the console. */
    int runCommand(String line) {
        LocalPlayer player = minecraft.player;
        CommandSource chat = chat(player::sendSystemMessage, false);
        int result;
        try {
            result = commands.execute(line, new CommandSourceStack(chat, player.position(), null, 0,
                    player.getGameProfile().getName(), player.getName(), null, player));
        } catch (Exception e) {
            out.println(e.getMessage());
            result = 0;
        }
        minecraft.runAllTasks();
        printChat();
        return result;
    }

    /**
     * A chat command no client command takes: the client sends it to the server, which runs it as the client's player
     * (where the player stands, with the player's permission); its feedback is the player's chat.
     */
    int sendCommand(String line, CommandDispatcher<CommandSourceStack> serverCommands) {
        ServerPlayer dev = connection.serverPlayer();
        int seen = dev.receivedMessages().size();
        CommandSource chat = chat(dev::sendSystemMessage, true);
        int result;
        try {
            result = serverCommands.execute(line, new CommandSourceStack(chat, dev.position(), dev.serverLevel(),
                    dev.server.getProfilePermissions(dev.getGameProfile()), dev.getGameProfile().getName(), dev.getName(), dev.server, dev));
        } catch (Exception e) {
            dev.sendSystemMessage(Component.literal(String.valueOf(e.getMessage())));
            result = 0;
        }
        List<Component> got = dev.receivedMessages();
        for (int i = seen; i < got.size(); i++) out.println("[client] " + got.get(i).getString());
        return result;
    }

    /** A chat command's source: its feedback and failures go to the player's chat. */
    private static CommandSource chat(java.util.function.Consumer<Component> to, boolean informAdmins) {
        return new CommandSource() {
            public void sendSystemMessage(Component message) {
                to.accept(message);
            }

            public boolean acceptsSuccess() {
                return true;
            }

            public boolean acceptsFailure() {
                return true;
            }

            public boolean shouldInformAdmins() {
                return informAdmins;
            }
        };
    }

    private void printChat() {
        List<Component> chat = minecraft.player.receivedMessages();
        for (; chatPrinted < chat.size(); chatPrinted++) out.println("[client] " + chat.get(chatPrinted).getString());
    }

    void leave() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(minecraft.gameMode, minecraft.player));
        // The client level goes with the world, as the game's disconnect clears it.
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.level.LevelEvent.Unload(minecraft.level));
        minecraft.level = null;
        minecraft.player = null;
        net.neoforged.neoforge.network.registration.NetworkRegistry.connect(null);
    }

    /** The renderer reload: layer definitions into the model set, a renderer per registered provider, then AddLayers. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void buildRenderers(Map<Object, Object> entityRenderers, Map<Object, Object> layerDefinitions, IEventBus modBus) {
        layerDefinitions.forEach((location, supplier) ->
                minecraft.getEntityModels().register((ModelLayerLocation) location, ((Supplier<LayerDefinition>) supplier).get()));
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(minecraft.getEntityRenderDispatcher(),
                minecraft.getItemRenderer(), minecraft.getBlockRenderer(), minecraft.getEntityModels(), minecraft.font);
        Map<EntityType<?>, EntityRenderer<?>> built = new LinkedHashMap<>();
        Map<Object, Object> providers = new LinkedHashMap<>(net.minecraft.client.renderer.entity.EntityRenderers.vanillaProviders());
        providers.putAll(entityRenderers);
        providers.forEach((type, provider) -> {
            try {
                EntityRenderer<?> renderer = ((EntityRendererProvider) provider).create(context);
                built.put((EntityType<?>) type, renderer);
                minecraft.getEntityRenderDispatcher().register((EntityType<?>) type, renderer);
            } catch (RuntimeException e) {
                notes.add("renderer for " + BuiltInRegistries.ENTITY_TYPE.getKey((EntityType<?>) type) + " failed: " + e);
            }
        });
        Map<PlayerSkin.Model, EntityRenderer<? extends net.minecraft.world.entity.player.Player>> skins = new LinkedHashMap<>();
        skins.put(PlayerSkin.Model.WIDE, new PlayerRenderer(context, false));
        skins.put(PlayerSkin.Model.SLIM, new PlayerRenderer(context, true));
        minecraft.getEntityRenderDispatcher().registerSkins(skins);
        modBus.post(new EntityRenderersEvent.AddLayers((Map) built, skins, minecraft.getEntityModels()));
        notes.add("client: " + built.size() + " entity renderers built");
    }

    /** The model bake: a model for each block state and item (none is read from files here), then ModifyBakingResult. */
    private void bakeModels(IEventBus modBus) {
        Map<ModelResourceLocation, BakedModel> models = new LinkedHashMap<>();
        BakedModel missing = minecraft.getModelManager().getMissingModel();
        for (Block block : BuiltInRegistries.BLOCK) {
            for (BlockState state : block.getStateDefinition().getPossibleStates()) {
                models.put(BlockModelShaper.stateToModelLocation(state), missing);
            }
        }
        for (Item item : BuiltInRegistries.ITEM) {
            models.put(new ModelResourceLocation(BuiltInRegistries.ITEM.getKey(item), "inventory"), missing);
        }
        modBus.post(new ModelEvent.ModifyBakingResult(models));
        minecraft.getModelManager().bake(models);
        modBus.post(new ModelEvent.BakingCompleted(models));
    }

    /** The client's resources: the assets/ folders of the mods' files, read as the game's resource packs. */
    private static final class Assets implements ResourceManager {
        private final List<Path> roots;

        Assets(List<Path> roots) {
            this.roots = roots;
        }

        private Path pathOf(Path root, ResourceLocation location) {
            return root.resolve("assets").resolve(location.getNamespace()).resolve(location.getPath());
        }

        @Override
        public Optional<Resource> getResource(ResourceLocation location) {
            for (Path root : roots) {
                Path file = pathOf(root, location);
                if (Files.isRegularFile(file)) return Optional.of(new Resource(root.toString(), () -> Files.newInputStream(file)));
            }
            return Optional.empty();
        }

        @Override
        public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
            Map<ResourceLocation, Resource> found = new LinkedHashMap<>();
            for (Path root : roots) {
                Path assets = root.resolve("assets");
                if (!Files.isDirectory(assets)) continue;
                try (Stream<Path> namespaces = Files.list(assets)) {
                    for (Path ns : namespaces.toList()) {
                        Path dir = ns.resolve(path);
                        if (!Files.isDirectory(dir)) continue;
                        try (Stream<Path> walk = Files.walk(dir)) {
                            for (Path file : walk.filter(Files::isRegularFile).toList()) {
                                String rel = ns.relativize(file).toString().replace('\\', '/');
                                ResourceLocation id = ResourceLocation.fromNamespaceAndPath(ns.getFileName().toString().replace("/", ""), rel);
                                if (filter.test(id)) found.putIfAbsent(id, new Resource(root.toString(), () -> Files.newInputStream(file)));
                            }
                        }
                    }
                } catch (IOException e) {
                    throw new java.io.UncheckedIOException(e);
                }
            }
            return found;
        }
    }
}
