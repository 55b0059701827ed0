/*
 * Registers four client-side chat commands. Two of them (/paintsave and /paintload) move patterns
 * between the plate in the main hand and paint files on disk through PaintFiles. The other two
 * open the library screen and hand off to ImageImport. save reads the plate and writes a file, and
 * load reads a file and sends a PaintNetwork.Upload to the server. Each command returns 1 on
 * success and 0 on failure, reporting failures in red.
 */
package net.lorrotix.berksheeplesson.paint.client;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.IOException;
import java.nio.file.Path;

import net.lorrotix.berksheeplesson.Item.PalettePlateItem;
import net.lorrotix.berksheeplesson.paint.PaintGrid;
import net.lorrotix.berksheeplesson.paint.PaintNetwork;
import net.lorrotix.berksheeplesson.paint.SurfaceStencils;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;

/**
 * Client-side commands: {@code /paintsave}, {@code /paintload}, {@code /paintlibrary} and
 * {@code /paintimage}.
 */
@EventBusSubscriber(modid = "berksheepmod", value = Dist.CLIENT)
public final class PaintCommands {
    private PaintCommands() {
    }

    @SubscribeEvent
    public static void onRegister(RegisterClientCommandsEvent event) {
        // Each command takes no server round trip to be registered; it runs only on this client.
        event.getDispatcher().register(Commands.literal("paintsave").executes(ctx -> save()));
        event.getDispatcher().register(Commands.literal("paintlibrary").executes(ctx -> {
            // Opened on the next tick, after the chat screen has closed.
            Minecraft.getInstance().tell(PaintLibraryScreen::open);
            return 1;
        }));
        // A greedy string takes the rest of the line, so names containing spaces work. Suggestions
        // list the saved pattern names.
        event.getDispatcher().register(Commands.literal("paintload")
                .then(Commands.argument("name", StringArgumentType.greedyString())
                        .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(PaintFiles.names(), builder))
                        .executes(ctx -> load(StringArgumentType.getString(ctx, "name")))));
        event.getDispatcher().register(Commands.literal("paintimage")
                .then(Commands.argument("file", StringArgumentType.greedyString())
                        .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(ImageImport.names(), builder))
                        .executes(ctx -> ImageImport.run(StringArgumentType.getString(ctx, "file")))));
    }

    /**
     * Export the held, named plate's pattern to a paint file.
     */
    static int save() {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return 0;
        }
        ItemStack plate = player.getMainHandItem();
        // Creature and stencil are read only when the held item is a palette plate; for any other
        // item both stay null and a failure message follows.
        EntityType<?> creature = plate.getItem() instanceof PalettePlateItem ? PalettePlateItem.creatureOf(plate) : null;
        PaintGrid grid = PalettePlateItem.gridOf(plate);
        String stencil = plate.getItem() instanceof PalettePlateItem ? SurfaceStencils.surfaceOf(plate) : null;
        // A stencil plate keys its file with the "stencil:<id>" pseudo-type. Checked first, so a
        // stencil plate that also reads a creature is saved as a stencil.
        if (stencil != null && grid != null) {
            if (!plate.has(DataComponents.CUSTOM_NAME)) {
                fail(player, Component.translatable("message.berksheepmod.paint.save_needs_name"));
                return 0;
            }
            // The stencil branch writes an empty layers tag, so a stencil file carries only the
            // grid.
            return saved(player,
                    plate.getHoverName().getString(),
                    ResourceLocation.fromNamespaceAndPath("stencil", stencil),
                    grid,
                    new CompoundTag());
        }
        if (creature == null || grid == null) {
            fail(player, Component.translatable("message.berksheepmod.paint.save_needs_plate"));
            return 0;
        }
        // Only a named plate is saved; the name becomes the file's.
        if (!plate.has(DataComponents.CUSTOM_NAME)) {
            fail(player, Component.translatable("message.berksheepmod.paint.save_needs_name"));
            return 0;
        }
        String name = plate.getHoverName().getString();
        // An entity type without a registry key cannot name the file, so it is reported as an
        // unusable plate.
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(creature);
        if (id == null) {
            fail(player, Component.translatable("message.berksheepmod.paint.save_needs_plate"));
            return 0;
        }
        return saved(player, name, id, grid, PalettePlateItem.layersOf(plate));
    }

    /**
     * The message offers "/paintload" plus PaintFiles.fileName(name, id), the string load expects.
     * Clicking the saved file's name opens its parent folder.
     */
    private static int saved(LocalPlayer player, String name, ResourceLocation id,
                             PaintGrid grid, CompoundTag layers) {
        try {
            Path saved = PaintFiles.save(name, id, grid, layers);
            String file = PaintFiles.fileName(name, id);
            // The file name is clickable and opens its folder.
            Component where = Component.literal(saved.getFileName().toString())
                    .withStyle(Style.EMPTY.withUnderlined(true)
                            .withClickEvent(new ClickEvent(ClickEvent.Action.OPEN_FILE, saved.getParent().toString())));
            player.displayClientMessage(Component.translatable("message.berksheepmod.paint.saved",
                    name, where, "/paintload " + file), false);
            return 1;
        } catch (IOException | RuntimeException e) {
            fail(player, Component.translatable("message.berksheepmod.paint.save_failed", e.getMessage()));
            return 0;
        }
    }

    /**
     * Pour a saved pattern into the empty plate in hand: loads {@code name}, checks it against
     * the upload size cap before sending, then uploads it to the server.
     */
    static int load(String name) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return 0;
        }
        ItemStack plate = player.getMainHandItem();
        // Only an empty plate can take a pattern; a loaded one is refused rather than overwritten.
        if (!(plate.getItem() instanceof PalettePlateItem) || PalettePlateItem.isLoaded(plate)) {
            fail(player, Component.translatable("message.berksheepmod.paint.need_empty_plate"));
            return 0;
        }
        final PaintFiles.Loaded pattern;
        try {
            pattern = PaintFiles.load(name);
        } catch (IOException | RuntimeException e) {
            fail(player, Component.translatable("message.berksheepmod.paint.load_failed", e.getMessage()));
            return 0;
        }
        // The compressed size is checked here, so an oversized pattern fails locally with a
        // message instead of being sent.
        if (PaintNetwork.Upload.squeezedSize(pattern.grid(), pattern.layers()) > PaintNetwork.MAX_UPLOAD) {
            fail(player, Component.translatable("message.berksheepmod.paint.too_big"));
            return 0;
        }
        // The name sent along is cut to 50 characters.
        String display = pattern.name().length() > PaintNetwork.Upload.MAX_NAME
                ? pattern.name().substring(0, PaintNetwork.Upload.MAX_NAME)
                : pattern.name();
        // Nothing is changed on the plate here; the 1 returned means only that the upload was
        // sent.
        PaintNetwork.CHANNEL.sendToServer(new PaintNetwork.Upload(
                display, pattern.creature(), pattern.grid(), pattern.layers()));
        return 1;
    }

    private static void fail(LocalPlayer player, Component message) {
        player.displayClientMessage(message.copy().withStyle(ChatFormatting.RED), false);
    }
}
