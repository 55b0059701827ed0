/*
 * Lists the saved pattern files in a scrollable, searchable screen and acts on the one the player
 * picks. init reads the stems from PaintFiles into all, and filter narrows them into shown by a
 * case-free substring search. render draws the rows visible from scroll, making each thumbnail the
 * first time its row appears and registering it as a texture. removed releases those textures.
 * Load and save go through PaintCommands, and after every change of selection or list their
 * buttons are switched on or off by what the player holds.
 */
package net.lorrotix.berksheeplesson.paint.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.Item.PalettePlateItem;
import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * The library of saved patterns: a list of every PNG kept in the paints folder
 * -- and in the old {@code berksheepmod/paints} folder --
 * with a thumbnail of each, and buttons to load one into the plate in the player's hand,
 * save the plate's pattern, and open the folder itself.
 *
 * <p>Loading and saving go through {@link PaintCommands}, so their checks belong to the commands.
 */
public class PaintLibraryScreen extends Screen
{
    /**
     * A row fits a 32-pixel thumbnail with 2 pixels of margin above and below it.
     */
    private static final int ROW = 36;
    private static final int THUMB = 32;
    private static final int LIST_WIDTH = 260;

    /**
     * all holds every stem from both folders; shown is the part of it that matches the search,
     * kept in the same order.
     */
    private final List<String> all = new ArrayList<>();
    private final List<String> shown = new ArrayList<>();

    /** Thumbnails are made each only when its row is first drawn -- a folder can
     *  hold more patterns than ever need showing at once. */
    private final Map<String, ResourceLocation> thumbs = new HashMap<>();
    /**
     * A texture's position in this list is the number in its id, which lets removed rebuild every
     * id to release it.
     */
    private final List<DynamicTexture> made = new ArrayList<>();

    private EditBox search;
    private Button load;
    private Button save;
    /**
     * The stem the player clicked, or null; filter drops it once its row is hidden.
     */
    @Nullable private String chosen;
    /**
     * The index in shown of the top visible row.
     */
    private int scroll;

    public PaintLibraryScreen()
    {
        super(Component.translatable("screen.berksheepmod.paint_library"));
    }

    public static void open()
    {
        Minecraft.getInstance().setScreen(new PaintLibraryScreen());
    }

    @Override
    protected void init()
    {
        // The list is read again on every init, resizes included, so it follows the folder as it
        // is on disk.
        all.clear();
        all.addAll(PaintFiles.names());

        int left = (width - LIST_WIDTH) / 2;

        search = new EditBox(font, left, 24, LIST_WIDTH, 16, Component.translatable("screen.berksheepmod.paint_library.search"));
        search.setHint(Component.translatable("screen.berksheepmod.paint_library.search").withStyle(ChatFormatting.DARK_GRAY));
        search.setResponder(text -> filter());
        addRenderableWidget(search);

        int y = height - 28;
        int w = 62;

        // The screen closes only when the load command reports success; on failure it stays open
        // on the same choice.
        load = addRenderableWidget(Button.builder(Component.translatable("screen.berksheepmod.paint_library.load"), b -> {
            if (chosen != null)
            {
                if (PaintCommands.load(chosen) > 0) onClose();
            }
        }).bounds(left, y, w, 20).build());

        // After a save that succeeded, the list is read again so the new file appears, with the
        // search still applied.
        save = addRenderableWidget(Button.builder(Component.translatable("screen.berksheepmod.paint_library.save"), b -> {
            if (PaintCommands.save() > 0)
            {
                // A new pattern is in the folder now -- show it
                all.clear();
                all.addAll(PaintFiles.names());
                filter();
            }
        }).bounds(left + w + 4, y, w, 20).build());

        addRenderableWidget(Button.builder(Component.translatable("screen.berksheepmod.paint_library.folder"), b -> {
            // The folder is created first, so the platform has something to open even before any
            // pattern is saved.
            PaintFiles.ensureFolder();
            Util.getPlatform().openFile(PaintFiles.folder().toFile());
        }).bounds(left + 2 * (w + 4), y, w, 20).build());

        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose()).bounds(left + 3 * (w + 4), y, w, 20)
                .build());

        // This runs after both buttons exist, because refreshButtons sets their active state.
        filter();
    }

    private void filter()
    {
        String wanted = search == null ? "" : search.getValue().toLowerCase(Locale.ROOT).strip();

        shown.clear();
        for (String name : all)
        {
            if (wanted.isEmpty() || name.toLowerCase(Locale.ROOT).contains(wanted)) shown.add(name);
        }

        // The scroll is clamped to the new list: with 10 rows scrolled to 6 and a search that
        // leaves 3 of 4 visible rows filled, maxScroll is 0 and scroll returns to 0.
        scroll = Math.max(0, Math.min(scroll, maxScroll()));
        // Clearing a hidden choice keeps Load from acting on a row the player can no longer see.
        if (chosen != null && !shown.contains(chosen)) chosen = null;
        refreshButtons();
    }

    private void refreshButtons()
    {
        // With no player the stack is empty, so neither button can be used.
        ItemStack plate = Minecraft.getInstance().player == null ? ItemStack.EMPTY : Minecraft.getInstance().player.getMainHandItem();
        boolean holdingPlate = plate.getItem() instanceof PalettePlateItem;

        // Loading needs a chosen row and a plate in the main hand that is not already loaded.
        load.active = chosen != null && holdingPlate && !PalettePlateItem.isLoaded(plate);
        // Saving needs a loaded plate that also has a custom name.
        save.active = holdingPlate && PalettePlateItem.isLoaded(plate) && plate.has(DataComponents.CUSTOM_NAME);
    }

    private int listTop() {return 46;}

    private int listBottom() {return height - 34;}

    /**
     * At a height of 240 the list runs from 46 to 206, which makes 160 / 36 = 4 rows; there is
     * always at least one.
     */
    private int visibleRows() {return Math.max(1, (listBottom() - listTop()) / ROW);}

    /**
     * With 10 rows shown and 4 visible, the top row can go down to index 6.
     */
    private int maxScroll() {return Math.max(0, shown.size() - visibleRows());}

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick)
    {
        // The override of renderBackground is empty, so the background is drawn here through
        // super, once and under the list.
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 8, 0xFFFFFF);

        int left = (width - LIST_WIDTH) / 2;
        graphics.fill(left - 2, listTop() - 2, left + LIST_WIDTH + 2, listBottom() + 2, 0x80000000);

        if (shown.isEmpty())
        {
            // One message is for a folder with no patterns at all and the other for a search that
            // matched none.
            graphics.drawCenteredString(font, Component.translatable(all.isEmpty() ? "screen.berksheepmod.paint_library.empty" : "screen.berksheepmod.paint_library.none"), width / 2, listTop() + 20, 0xA0A0A0);
        }

        for (int i = 0; i < visibleRows() && scroll + i < shown.size(); i++)
        {
            String stem = shown.get(scroll + i);
            int y = listTop() + i * ROW;
            boolean hover = mouseX >= left && mouseX < left + LIST_WIDTH && mouseY >= y && mouseY < y + ROW;

            // The highlight for the chosen row wins over the hover highlight.
            if (stem.equals(chosen)) graphics.fill(left, y, left + LIST_WIDTH, y + ROW, 0x6040A0FF);
            else if (hover) graphics.fill(left, y, left + LIST_WIDTH, y + ROW, 0x30FFFFFF);

            ResourceLocation thumb = thumbOf(stem);
            // The grey square stays visible in place of a thumbnail that could not be read.
            graphics.fill(left + 2, y + 2, left + 2 + THUMB, y + 2 + THUMB, 0xFF3A3A3A);
            if (thumb != null) graphics.blit(thumb, left + 2, y + 2, 0.0F, 0.0F, THUMB, THUMB, THUMB, THUMB);

            graphics.drawString(font, PaintFiles.nameFrom(stem), left + THUMB + 8, y + 6, 0xFFFFFF);
            ResourceLocation creature = PaintFiles.creatureFrom(stem);
            // The second line shows the creature, or the whole stem when no creature can be read
            // from it.
            graphics.drawString(font, creature == null ? stem : creature.toString(), left + THUMB + 8, y + 19, 0x909090);
        }

        // The widgets after the list -- a row is never drawn over the buttons
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick)
    {
        // Drawn once at the start of render(), under the list.
    }

    @Nullable
    private ResourceLocation thumbOf(String stem)
    {
        // containsKey is used rather than a null check, so a file that failed once is cached as
        // null and is not read again every frame.
        if (thumbs.containsKey(stem)) return thumbs.get(stem);

        ResourceLocation id = null;

        Path file = PaintFiles.folder().resolve(stem + ".png");
        // Like PaintFiles, this looks in the new folder first and then in the old one.
        if (!Files.exists(file)) file = PaintFiles.legacyFolder().resolve(stem + ".png");

        try (InputStream in = Files.newInputStream(file)) {
            NativeImage image = NativeImage.read(in);
            DynamicTexture texture = new DynamicTexture(image);
            // The next free number is the count made so far: the third texture gets
            // paint_library/2.
            id = ResourceLocation.fromNamespaceAndPath("berksheepmod", "paint_library/" + made.size());

            Minecraft.getInstance().getTextureManager().register(id, texture);
            made.add(texture);
        } catch (Exception ignored) {}

        // A failed read stores null here as well, for the reason given at the cache check.
        thumbs.put(stem, id);

        return id;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button)
    {
        int left = (width - LIST_WIDTH) / 2;
        // Only whole rows are clickable, so a click in the gap under the last full row falls
        // through to the widgets.
        if (mouseX >= left && mouseX < left + LIST_WIDTH && mouseY >= listTop() && mouseY < listTop() + visibleRows() * ROW)
        {
            // A click at y 120 with the list top at 46 gives (120 - 46) / 36 = 2, so the third
            // visible row plus the scroll.
            int row = (int) ((mouseY - listTop()) / ROW) + scroll;
            // A click on an empty row below the last pattern falls through.
            if (row < shown.size())
            {
                chosen = shown.get(row);
                refreshButtons();

                return true;
            }
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double delta)
    {
        // Each notch moves by one row whatever its size, kept between 0 and maxScroll.
        scroll = Math.max(0, Math.min(maxScroll(), scroll - (int) Math.signum(delta)));

        return true;
    }

    @Override
    public void removed()
    {
        for (int i = 0; i < made.size(); i++)
        {
            // Every id given out by thumbOf is released by its index.
            Minecraft.getInstance().getTextureManager().release(ResourceLocation.fromNamespaceAndPath("berksheepmod", "paint_library/" + i));
        }

        made.clear();
        // The cache is cleared with the textures, so it holds no ids for textures that were
        // released.
        thumbs.clear();
    }

    @Override
    public boolean isPauseScreen()
    {
        // The game keeps running while the library is open.
        return false;
    }
}
