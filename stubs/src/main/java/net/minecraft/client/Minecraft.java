// Stand-in for Minecraft's Minecraft (1.21.1 API): only what berksheepmod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import java.io.File;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.function.Function;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.common.NeoForge;

/** The client's stand-in state: whoever starts the client builds one and fills level and player. */
public class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory;
    public final Options options = new Options();
    private final Window window = new Window(854, 480);
    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    public final GameRenderer gameRenderer = new GameRenderer(this);
    public final LevelRenderer levelRenderer = new LevelRenderer(this);
    public final ParticleEngine particleEngine = new ParticleEngine();
    public ClientLevel level;
    public LocalPlayer player;
    public MultiPlayerGameMode gameMode = new MultiPlayerGameMode();
    public HitResult hitResult;
    public Entity crosshairPickEntity;
    public Screen screen;
    private boolean pause;
    private final ResourceManager resourceManager;
    private final DeltaTracker.Timer timer = new DeltaTracker.Timer();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final TextureManager textureManager = new TextureManager();
    private final ModelManager modelManager = new ModelManager();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher(modelManager.getBlockModelShaper());
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(this);
    private final LanguageManager languageManager = new LanguageManager("en_us");
    private final SoundManager soundManager = new SoundManager();
    private final BlockColors blockColors = new BlockColors();
    private final ItemColors itemColors = new ItemColors();
    private final Queue<Runnable> pending = new ArrayDeque<>();

    public Minecraft(File gameDirectory, ResourceManager resourceManager) {
        this.gameDirectory = gameDirectory;
        this.resourceManager = resourceManager;
        RenderSystem.initRenderThread();
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public static boolean useFancyGraphics() {
        return instance != null && instance.options.graphicsMode().get() != GraphicsStatus.FAST;
    }

    public static boolean useShaderTransparency() {
        return instance != null && instance.options.graphicsMode().get() == GraphicsStatus.FABULOUS;
    }

    public void setScreen(Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    public Window getWindow() {
        return window;
    }

    public boolean isPaused() {
        return pause;
    }

    public void tell(Runnable task) {
        synchronized (pending) {
            pending.add(task);
        }
    }

    /** Runs the tasks handed over with tell, as the client thread does each frame. */
    public void runAllTasks() {
        while (true) {
            Runnable task;
            synchronized (pending) {
                task = pending.poll();
            }
            if (task == null) return;
            task.run();
        }
    }

    /**
     * One client tick: ClientTickEvent.Pre, the connection's work (the payloads that arrived), the tasks handed over
     * with tell, the open screen's and the particles' ticks, then ClientTickEvent.Post; the attack and use keys' presses
     * act (after the screen's tick) on what the frame after the last tick picked.
     */
    public void tick(Runnable connection) {
        timer.setPartialTick(0.0F); // as the tick falls due: lerped at 0, each copy stands where the last frame drew it
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        connection.run();
        runAllTasks();
        if (screen != null) screen.tick();
        handleKeybinds();
        if (level != null) particleEngine.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** The frame after a tick (GameRenderer.render): it picks what the player aims at, and the next tick's keys act on that. */
    public void renderFrame() {
        timer.setPartialTick(1.0F); // the stand-in's frame comes as the tick ends
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre(timer));
        gameRenderer.render(timer, true);
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Post(timer));
    }

    /**
     * The attack and use keys' presses since the last tick, in that order; a press while a screen is open goes to the
     * screen. While an item is in use, presses and the held attack key are dropped and letting go of the use key
     * releases it. The attack key held on a block goes on breaking it.
     */
    private void handleKeybinds() {
        boolean using = player != null && player.isUsingItem();
        if (using && !options.keyUse.isDown()) gameMode.releaseUsingItem(player);
        while (options.keyAttack.consumeClick()) {
            if (screen == null && player != null && !using) startAttack();
        }
        while (options.keyUse.consumeClick()) {
            if (screen == null && player != null && !using) startUseItem();
        }
        if (player != null) continueAttack(screen == null && !using && options.keyAttack.isDown());
    }

    /** The attack key held (or not) this tick: breaking goes on at the block aimed at, else stops. */
    private void continueAttack(boolean held) {
        if (held && hitResult instanceof BlockHitResult block && block.getType() == HitResult.Type.BLOCK
                && !level.getBlockState(block.getBlockPos()).isAir()) {
            if (gameMode.continueDestroyBlock(block.getBlockPos(), block.getDirection())) player.swing(InteractionHand.MAIN_HAND);
        } else {
            gameMode.stopDestroyBlock();
        }
    }

    /** The attack key: the listeners hear of it first (a cancel stops it), then what is aimed at is attacked. */
    private void startAttack() {
        if (hitResult == null || NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(InteractionHand.MAIN_HAND, false)).isCanceled()) return;
        switch (hitResult.getType()) {
            case ENTITY -> gameMode.attack(player, ((EntityHitResult) hitResult).getEntity());
            case BLOCK -> {
                BlockHitResult block = (BlockHitResult) hitResult;
                if (!level.getBlockState(block.getBlockPos()).isAir()) gameMode.startDestroyBlock(block.getBlockPos(), block.getDirection());
            }
            case MISS -> NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickEmpty(player));
        }
        player.swing(InteractionHand.MAIN_HAND);
    }

    /**
     * The use key, for each hand in turn: the listeners hear of it first (a cancel stops it), then the entity or block
     * aimed at is used, else the held item in the air; the first use that takes the click ends it.
     */
    private void startUseItem() {
        for (InteractionHand hand : InteractionHand.values()) {
            if (NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(hand, true)).isCanceled()) return;
            ItemStack stack = player.getItemInHand(hand);
            if (hitResult instanceof EntityHitResult entity) {
                InteractionResult result = gameMode.interact(player, entity.getEntity(), hand);
                if (result.consumesAction()) {
                    player.swing(hand);
                    return;
                }
            } else if (hitResult instanceof BlockHitResult block && block.getType() == HitResult.Type.BLOCK) {
                InteractionResult result = gameMode.useItemOn(player, hand, block);
                if (result.consumesAction()) {
                    player.swing(hand);
                    return;
                }
                if (result == InteractionResult.FAIL) return;
            }
            if (!stack.isEmpty() && gameMode.useItem(player, hand).consumesAction()) return;
        }
    }

    public Entity getCameraEntity() {
        return player;
    }

    public DeltaTracker getTimer() {
        return timer;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public BlockColors getBlockColors() {
        return blockColors;
    }

    public ItemColors getItemColors() {
        return itemColors;
    }

    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation atlas) {
        return modelManager.getAtlas(atlas)::getSprite;
    }
}
