/*
 * Shows an in-game guide book built from a per-language JSON resource and laid out as two-page
 * spreads. When the screen is set up, layout reads the JSON and parse turns each text line into
 * blocks. flow then packs those blocks into pages by height, and the intro, the contents and each
 * chapter each start on a new page. Drawing the current spread collects hover state, which
 * mouseClicked then uses to jump to a chapter. The open spread is kept in a static field, so
 * reopening the guide returns to the same place.
 */
package net.lorrotix.berksheeplesson.Item.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.PageButton;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;

import org.lwjgl.glfw.GLFW;

/**
 * Screen that owns the laid-out pages and the current spread; page p appears on spread p / 2, on
 * the left side when p is even.
 */
public class GuideScreen extends Screen {

    private static final ResourceLocation BOOK =
            ResourceLocation.fromNamespaceAndPath("berksheepmod", "textures/gui/guide_book.png");

    /**
     * Book texture size in pixels; the book is centred on screen from these, and the same centring
     * arithmetic is repeated in init, renderBackground, render and mouseClicked.
     */
    private static final int BOOK_W = 300;
    private static final int BOOK_H = 190;
    /**
     * Left edges of the left and right page, as offsets from the book's left edge; render indexes
     * this by side 0 or 1.
     */
    private static final int[] PAGE_X = {18, 162};
    private static final int PAGE_W = 120;
    /**
     * Content runs from TOP to BOTTOM inside the book, so flow has 150 pixels per page, room for
     * fifteen 10-pixel lines; the page number is drawn 8 pixels below BOTTOM.
     */
    private static final int TOP = 14;
    private static final int BOTTOM = 164;
    private static final int LINE = 10;

    /**
     * Text colours as RGB values passed to drawString; TIP colours tip lines and FAINT the page
     * numbers.
     */
    private static final int INK = 0x3B2A1A;
    private static final int HEADING = 0x7A2E12;
    private static final int TIP = 0x2F5E2A;
    private static final int FAINT = 0x8A7458;

    /**
     * Static, so the last spread viewed outlives this screen and is restored by init the next time
     * a guide is opened.
     */
    private static int remembered;

    /**
     * Each page is a list of blocks with their y offset from the top of the content area;
     * chapterPages holds the index of each chapter's opening page, in chapter order.
     */
    private final List<List<Placed>> pages = new ArrayList<>();
    private final List<Integer> chapterPages = new ArrayList<>();
    /**
     * Index of the first contents page; the contents link divides it by 2 to find its spread.
     */
    private int contentsPage;
    /**
     * Current spread, kept between 0 and spreads() - 1 by turn.
     */
    private int spread;
    private PageButton forward;
    private PageButton back;

    public GuideScreen() {
        super(Component.translatable("item.berksheepmod.berkian_guide"));
    }

    public static void open() {
        Minecraft.getInstance().setScreen(new GuideScreen());
    }

    /**
     * A unit of page content with a fixed height; flow places it using height and the two flags,
     * and draw reports anything under the mouse into the shared Hover.
     */
    private interface Block {
        int height();

        void draw(GuiGraphics g, Font font, int x, int y, int mouseX, int mouseY, Hover hover);

        /** Whether this block may begin a page. */
        default boolean startsPage() {
            return true;
        }

        /** Whether it must stay on the same page as the block after it. */
        default boolean keepsWithNext() {
            return false;
        }
    }

    /**
     * Per-frame scratch filled by the blocks' draw calls: the item to show a tooltip for, and the
     * contents entry under the mouse, or -1.
     */
    private static final class Hover {
        ItemStack stack = ItemStack.EMPTY;
        int chapter = -1;
    }

    /**
     * y is measured from the top of the content area, not from the screen.
     */
    private record Placed(Block block, int y) {}

    /**
     * Vertical spacing that draws nothing; because it may not start a page, flow drops it at a
     * page top instead of leaving blank space there.
     */
    private record Gap(int height) implements Block {
        public void draw(GuiGraphics g, Font f, int x, int y, int mx, int my, Hover h) {}

        public boolean startsPage() {
            return false;
        }
    }

    /**
     * One wrapped line of text; only the first line of a bulleted paragraph carries the bullet,
     * which sits in the indent to the left of the text.
     */
    private record Line(FormattedCharSequence text, int indent, int colour, boolean bullet)
            implements Block {
        public int height() {
            return LINE;
        }

        public void draw(GuiGraphics g, Font f, int x, int y, int mx, int my, Hover h) {
            if (bullet) {
                g.drawString(f, "\u2022", x + 2, y, HEADING, false);
            }
            g.drawString(f, text, x + indent, y, colour, false);
        }
    }

    /**
     * Section heading with an optional item icon; when the icon is present the text shifts 19
     * pixels right to clear it, and hovering the 16-pixel icon sets the tooltip stack.
     */
    private record Heading(FormattedCharSequence text, ItemStack icon) implements Block {
        public int height() {
            return 18;
        }

        public void draw(GuiGraphics g, Font f, int x, int y, int mx, int my, Hover h) {
            int text = x;
            if (!icon.isEmpty()) {
                g.renderItem(icon, x, y);
                if (inside(mx, my, x, y, 16, 16)) {
                    h.stack = icon;
                }
                text += 19;
            }
            g.drawString(f, this.text, text, y + 4, HEADING, false);
        }

        /**
         * Keeps a heading from ending a page alone: flow adds the next block's height, so a
         * heading followed by a 10-pixel line needs 28 pixels.
         */
        public boolean keepsWithNext() {
            return true;
        }
    }

    /**
     * Centred title with a thin rule under it, spanning the page width less 10 pixels on each
     * side.
     */
    private record Title(Component text) implements Block {
        public int height() {
            return 20;
        }

        public void draw(GuiGraphics g, Font f, int x, int y, int mx, int my, Hover h) {
            g.drawString(f, text, x + (PAGE_W - f.width(text)) / 2, y + 2, INK, false);
            g.fill(x + 10, y + 13, x + PAGE_W - 10, y + 14, 0x807A2E12);
        }

        public boolean keepsWithNext() {
            return true;
        }
    }

    /**
     * Row of item icons; hovering one sets the tooltip stack.
     */
    private record Items(List<ItemStack> stacks) implements Block {
        public int height() {
            return 20;
        }

        public void draw(GuiGraphics g, Font f, int x, int y, int mx, int my, Hover h) {
            // Spacing shrinks to fit the page width: with eight stacks it is 120 / 8 = 15, so the
            // 16-pixel icons overlap slightly; Math.max keeps an empty list from dividing by zero.
            int step = Math.min(20, PAGE_W / Math.max(1, stacks.size()));
            for (int i = 0; i < stacks.size(); i++) {
                int sx = x + i * step;
                g.renderItem(stacks.get(i), sx, y + 1);
                if (inside(mx, my, sx, y + 1, 16, 16)) {
                    h.stack = stacks.get(i);
                }
            }
        }
    }

    /**
     * Contents line for one chapter. pageOf is the array that layout fills in only after the
     * contents are flowed, so the page number is read at draw time, once the chapters have been
     * placed.
     */
    private record Entry(int chapter, ItemStack icon, String title, int[] pageOf) implements Block {
        public int height() {
            return 17;
        }

        public void draw(GuiGraphics g, Font f, int x, int y, int mx, int my, Hover h) {
            // The whole row width responds to the mouse; the chapter set here is what mouseClicked
            // reads to jump to that chapter.
            boolean over = inside(mx, my, x, y, PAGE_W, 16);
            if (over) {
                g.fill(x - 2, y - 1, x + PAGE_W + 2, y + 17, 0x307A2E12);
                h.chapter = chapter;
            }
            if (!icon.isEmpty()) {
                g.renderItem(icon, x, y);
            }
            String page = String.valueOf(pageOf[chapter] + 1);
            // The title is cut short to leave room for the 19-pixel icon gap, the right-aligned
            // page number and a small margin.
            String shown = f.plainSubstrByWidth(title, PAGE_W - 22 - f.width(page) - 4);
            g.drawString(f, shown, x + 19, y + 4, over ? HEADING : INK, false);
            g.drawString(f, page, x + PAGE_W - f.width(page), y + 4, FAINT, false);
        }
    }

    /**
     * Draws a cooking recipe as input, furnace, arrow and result, and any other recipe as a 3 by 3
     * grid, arrow and result.
     */
    private record RecipeBlock(Recipe<?> recipe) implements Block {

        public int height() {
            // A cooking row needs one slot; the grid is three 18-pixel rows plus margins, 2 + 54 +
            // 2 = 58.
            return recipe instanceof AbstractCookingRecipe ? 24 : 58;
        }

        public void draw(GuiGraphics g, Font f, int x, int y, int mx, int my, Hover h) {
            Minecraft mc = Minecraft.getInstance();
            // The result needs the level's registry access, so with no level the result slot stays
            // empty.
            ItemStack result = mc.level == null
                    ? ItemStack.EMPTY
                    : recipe.getResultItem(mc.level.registryAccess());
            List<Ingredient> in = recipe.getIngredients();

            if (recipe instanceof AbstractCookingRecipe) {
                int left = x + 14;
                slot(g, left, y + 3, in.isEmpty() ? ItemStack.EMPTY : cycle(in.get(0)), mx, my, h);
                g.renderItem(new ItemStack(net.minecraft.world.item.Items.FURNACE), left + 26, y + 4);
                arrow(g, left + 46, y + 10);
                slot(g, left + 66, y + 3, result, mx, my, h);
                return;
            }

            // Ingredients are stored row by row at the recipe's width, and other recipes are
            // treated as width 3. For a 2-wide shaped recipe, row 1 column 0 reads index 2, and
            // column 2 is left empty.
            int width = recipe instanceof ShapedRecipe shaped ? shaped.getWidth() : 3;
            int left = x + 4;
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 3; col++) {
                    int i = row * width + col;
                    ItemStack shown = col < width && i < in.size() ? cycle(in.get(i)) : ItemStack.EMPTY;
                    slot(g, left + col * 18, y + 2 + row * 18, shown, mx, my, h);
                }
            }
            arrow(g, left + 60, y + 25);
            slot(g, left + 84, y + 20, result, mx, my, h);

            // The count is drawn after the item at a raised depth so it shows on top of the icon,
            // aligned to the slot's bottom right.
            if (result.getCount() > 1) {
                String count = String.valueOf(result.getCount());
                g.pose().pushPose();
                g.pose().translate(0, 0, 200);
                g.drawString(f, count, left + 84 + 17 - f.width(count), y + 20 + 9, 0xFFFFFF, true);
                g.pose().popPose();
            }
        }

        /**
         * Picks one of the ingredient's matching stacks and changes every 1.2 seconds; with three
         * options, the one shown is (millis / 1200) % 3.
         */
        private static ItemStack cycle(Ingredient ingredient) {
            ItemStack[] options = ingredient.getItems();
            if (options.length == 0) {
                return ItemStack.EMPTY;
            }
            return options[(int) ((Util.getMillis() / 1200) % options.length)];
        }

        /**
         * Draws an 18-pixel slot with darker top and left edges and lighter bottom and right
         * edges, then the item inset by one pixel; empty slots register no hover.
         */
        private static void slot(GuiGraphics g, int x, int y, ItemStack stack, int mx, int my, Hover h) {
            g.fill(x, y, x + 18, y + 18, 0xFFB9A27A);
            g.fill(x, y, x + 17, y + 1, 0xFF8A7458);
            g.fill(x, y, x + 1, y + 17, 0xFF8A7458);
            g.fill(x + 1, y + 17, x + 18, y + 18, 0xFFF1E6CC);
            g.fill(x + 17, y + 1, x + 18, y + 18, 0xFFF1E6CC);
            if (stack.isEmpty()) {
                return;
            }
            g.renderItem(stack, x + 1, y + 1);
            if (inside(mx, my, x, y, 18, 18)) {
                h.stack = stack;
            }
        }

        /**
         * A 14-pixel shaft with a five-column head whose columns shrink by one pixel at the top
         * and bottom at each step.
         */
        private static void arrow(GuiGraphics g, int x, int y) {
            g.fill(x, y + 3, x + 14, y + 5, 0xFF7A2E12);
            for (int i = 0; i < 5; i++) {
                g.fill(x + 14 + i, y - 1 + i, x + 15 + i, y + 9 - i, 0xFF7A2E12);
            }
        }
    }

    /**
     * Half-open bounds: the right and bottom edges count as outside.
     */
    private static boolean inside(int mx, int my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /**
     * Runs when the screen is shown and again on resize, so layout rebuilds the pages each time;
     * the buttons must exist before turn(0), which sets their visibility.
     */
    @Override
    protected void init() {
        layout();
        int left = (width - BOOK_W) / 2;
        int top = (height - BOOK_H) / 2;
        back = addRenderableWidget(new PageButton(left + 16, top + BOOK_H - 20, false, b -> turn(-1), true));
        forward = addRenderableWidget(new PageButton(left + BOOK_W - 39, top + BOOK_H - 20, true, b -> turn(1), true));
        // Restores the remembered spread, clamped in case the guide now has fewer pages.
        spread = Math.min(remembered, spreads() - 1);
        turn(0);
    }

    /**
     * Two pages per spread, rounded up: 5 pages give 3 spreads, the last with only a left page.
     */
    private int spreads() {
        return (pages.size() + 1) / 2;
    }

    /**
     * Moves by the given number of spreads, clamped; turn(0) only re-clamps and refreshes the
     * buttons, which the jump code relies on after setting spread directly.
     */
    private void turn(int by) {
        spread = Math.max(0, Math.min(spreads() - 1, spread + by));
        remembered = spread;
        forward.visible = spread < spreads() - 1;
        back.visible = spread > 0;
    }

    /**
     * Builds every page from the guide JSON. With no readable guide, chapters stays empty and only
     * the title page and the contents title page are made. The JSON must hold a chapters array in
     * which each chapter has a title and a text array; icon and the top-level intro are optional.
     */
    private void layout() {
        pages.clear();
        chapterPages.clear();
        JsonObject guide = read();
        List<JsonObject> chapters = new ArrayList<>();
        if (guide != null) {
            for (JsonElement e : guide.getAsJsonArray("chapters")) {
                chapters.add(e.getAsJsonObject());
            }
        }

        // 1. Intro, so it can reflow onto as many pages as it needs.
        List<Block> front = new ArrayList<>();
        front.add(new Title(Component.translatable("item.berksheepmod.berkian_guide")
                .withStyle(ChatFormatting.BOLD)));
        if (guide != null && guide.has("intro")) {
            for (JsonElement line : guide.getAsJsonArray("intro")) {
                front.addAll(parse(line.getAsString()));
            }
        }
        flow(front, true);

        // 2. Contents. Its entries need the page numbers, which only parsing reveals,
        //    so its length is measured first and the page numbers resolved after.
        int[] pageOf = new int[chapters.size()];
        // The contents start on the next page to be created, since flow with freshPage opens one.
        contentsPage = pages.size();
        List<Block> contents = new ArrayList<>();
        contents.add(new Title(Component.translatable("screen.berksheepmod.guide.contents")
                .withStyle(ChatFormatting.BOLD)));
        for (int c = 0; c < chapters.size(); c++) {
            // Every entry shares the same pageOf array, whose slots are still zero at this point.
            contents.add(new Entry(c,
                    icon(chapters.get(c).has("icon") ? chapters.get(c).get("icon").getAsString() : null),
                    chapters.get(c).get("title").getAsString(),
                    pageOf));
        }
        flow(contents, true);

        // 3. Chapters, each opening on a fresh page.
        for (int c = 0; c < chapters.size(); c++) {
            JsonObject chapter = chapters.get(c);
            List<Block> blocks = new ArrayList<>();
            blocks.add(new Title(Component.literal(chapter.get("title").getAsString())
                    .withStyle(ChatFormatting.BOLD)));
            for (JsonElement p : chapter.getAsJsonArray("text")) {
                blocks.addAll(parse(p.getAsString()));
            }
            // The chapter's first page is the one flow is about to open, so its index is the
            // current page count.
            pageOf[c] = pages.size();
            chapterPages.add(pages.size());
            flow(blocks, true);
        }
    }

    /**
     * Packs blocks from top to bottom, opening a new page when the next block, plus its follower
     * if it keeps with next, would pass the 150-pixel content height. freshPage starts a new page;
     * otherwise filling continues after the last block on the current page.
     */
    private void flow(List<Block> blocks, boolean freshPage) {
        if (freshPage || pages.isEmpty()) {
            pages.add(new ArrayList<>());
        }
        int y = used(pages.get(pages.size() - 1));

        for (int i = 0; i < blocks.size(); i++) {
            Block block = blocks.get(i);
            int need = block.height();
            if (block.keepsWithNext() && i + 1 < blocks.size()) {
                need += blocks.get(i + 1).height();
            }
            // y > 0 lets a block taller than a whole page still go on an empty page rather than
            // opening pages forever. At y = 140 a 10-pixel line fits exactly, since 150 does not
            // exceed 150, while a heading needing 28 moves to a new page.
            if (y + need > BOTTOM - TOP && y > 0) {
                pages.add(new ArrayList<>());
                y = 0;
            }
            // Blocks that may not begin a page are dropped at the top of one.
            if (y == 0 && !block.startsPage()) {
                continue;
            }
            pages.get(pages.size() - 1).add(new Placed(block, y));
            y += block.height();
        }
    }

    /**
     * Height filled on a page, taken from the bottom of its last block.
     */
    private static int used(List<Placed> page) {
        if (page.isEmpty()) {
            return 0;
        }
        Placed last = page.get(page.size() - 1);
        return last.y + last.block.height();
    }

    /**
     * Markup is everything before the separating space:
     *   {@code # [icon] Heading}  heading, bolded automatically
     *   {@code @recipe id}        a crafting or cooking recipe
     *   {@code @items id id…}     a row of items
     *   {@code - …}               bulleted line, continuation aligned under the text
     *   {@code > …}               tip, italic and green
     *   {@code **bold**}          bold run
     */
    private List<Block> parse(String source) {
        List<Block> out = new ArrayList<>();

        // '# [minecraft:wheat] Wheat' yields the icon minecraft:wheat and the text Wheat; the
        // 4-pixel gap before the heading is dropped if it lands at a page top.
        if (source.startsWith("# ")) {
            String text = source.substring(2);
            ItemStack icon = ItemStack.EMPTY;
            if (text.startsWith("[") && text.contains("]")) {
                icon = icon(text.substring(1, text.indexOf(']')));
                text = text.substring(text.indexOf(']') + 1).trim();
            }
            out.add(new Gap(4));
            out.add(new Heading(Component.literal(text).withStyle(ChatFormatting.BOLD).getVisualOrderText(), icon));
            return out;
        }

        if (source.startsWith("@recipe ")) {
            // An id without a namespace is resolved under berksheepmod; an unknown id, or no
            // loaded level, adds nothing.
            Recipe<?> recipe = recipe(source.substring(8).trim());
            if (recipe != null) {
                out.add(new RecipeBlock(recipe));
                out.add(new Gap(3));
            }
            return out;
        }

        if (source.startsWith("@items ")) {
            List<ItemStack> stacks = new ArrayList<>();
            // Ids that fail to parse or name no item are skipped, and a line with none left adds
            // nothing.
            for (String id : source.substring(7).trim().split("\\s+")) {
                ItemStack stack = icon(id);
                if (!stack.isEmpty()) {
                    stacks.add(stack);
                }
            }
            if (!stacks.isEmpty()) {
                out.add(new Items(stacks));
            }
            return out;
        }

        boolean bullet = source.startsWith("- ");
        boolean tip = source.startsWith("> ");
        String text = bullet || tip ? source.substring(2) : source;
        int indent = bullet ? 9 : tip ? 4 : 0;
        int colour = tip ? TIP : INK;

        // Wraps the styled text to the page width less the indent, so a bullet's continuation
        // lines stay aligned under its text.
        for (FormattedCharSequence line : font.split(styled(text, tip), PAGE_W - indent)) {
            out.add(new Line(line, indent, colour, bullet && out.isEmpty()));
        }
        // The smaller gap after bullets keeps list items closer together than paragraphs.
        out.add(new Gap(bullet ? 2 : 5));
        return out;
    }

    /**
     * Splitting on ** makes odd-numbered parts bold: 'a **b** c' gives 'a ', 'b', ' c' with only b
     * bold. The -1 limit keeps trailing empty parts and empty parts are skipped, so in '**x**' the
     * x is still index 1 and bold. Tip text is italic except its bold runs.
     */
    private static Component styled(String text, boolean tip) {
        MutableComponent out = Component.empty();
        String[] parts = text.split("\\*\\*", -1);
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].isEmpty()) {
                continue;
            }
            Style style = Style.EMPTY.withBold(i % 2 == 1).withItalic(tip && i % 2 == 0);
            out.append(Component.literal(parts[i]).withStyle(style));
        }
        return out;
    }

    /**
     * Returns an empty stack for null, an unparsable id or air, so callers only need to test
     * isEmpty.
     */
    private static ItemStack icon(@Nullable String id) {
        if (id == null) {
            return ItemStack.EMPTY;
        }
        ResourceLocation key = ResourceLocation.tryParse(id);
        Item item = key == null ? null : BuiltInRegistries.ITEM.get(key);
        return item == null || item == net.minecraft.world.item.Items.AIR ? ItemStack.EMPTY : new ItemStack(item);
    }

    @Nullable
    private static Recipe<?> recipe(String id) {
        Minecraft mc = Minecraft.getInstance();
        ResourceLocation key = ResourceLocation.tryParse(id.contains(":") ? id : "berksheepmod:" + id);
        if (mc.level == null || key == null) {
            return null;
        }
        return mc.level.getRecipeManager().byKey(key).map(RecipeHolder::value).orElse(null);
    }

    /**
     * Tries the selected language's guide file, then en_us; any failure to open or parse moves on
     * to the next, and null means neither worked.
     */
    @Nullable
    private static JsonObject read() {
        Minecraft mc = Minecraft.getInstance();
        String language = mc.getLanguageManager().getSelected();
        for (String lang : new String[] {language, "en_us"}) {
            ResourceLocation file = ResourceLocation.fromNamespaceAndPath("berksheepmod", "guide/" + lang + ".json");
            try (Reader reader = new InputStreamReader(mc.getResourceManager().open(file), StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(reader).getAsJsonObject();
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * Reused every frame; render resets it before drawing the pages.
     */
    private final Hover hover = new Hover();

    /**
     * Draws the 300 by 190 book, centred on screen, from the top-left corner of a 512 by 256
     * texture sheet.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        int left = (width - BOOK_W) / 2;
        int top = (height - BOOK_H) / 2;
        graphics.blit(BOOK, left, top, 0, 0, BOOK_W, BOOK_H, 512, 256);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int left = (width - BOOK_W) / 2;
        int top = (height - BOOK_H) / 2;
        // super.render draws the background and page buttons first, so the page contents and
        // tooltip are painted over them.
        super.render(graphics, mouseX, mouseY, partialTick);

        hover.stack = ItemStack.EMPTY;
        hover.chapter = -1;
        for (int side = 0; side < 2; side++) {
            // Spread s shows pages 2s and 2s + 1; an odd final page leaves the right side blank.
            int index = spread * 2 + side;
            if (index >= pages.size()) {
                break;
            }
            int x = left + PAGE_X[side];
            for (Placed placed : pages.get(index)) {
                placed.block.draw(graphics, font, x, top + TOP + placed.y, mouseX, mouseY, hover);
            }
            String number = String.valueOf(index + 1);
            graphics.drawString(font, number, x + (PAGE_W - font.width(number)) / 2,
                    top + BOTTOM + 8, FAINT, false);
        }

        // Link back to the contents, shown past the first spread.
        if (spread > 0) {
            Component link = Component.translatable("screen.berksheepmod.guide.to_contents");
            int lx = left + (BOOK_W - font.width(link)) / 2;
            // The link sits 12 pixels above the book, outside the texture.
            int ly = top - 12;
            boolean over = inside(mouseX, mouseY, lx, ly, font.width(link), 9);
            graphics.drawString(font, link, lx, ly, over ? 0xFFE8B0 : 0xFFFFFF, true);
        }

        // The tooltip goes last so it draws above all page content.
        if (!hover.stack.isEmpty()) {
            graphics.renderTooltip(font, hover.stack, mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int left = (width - BOOK_W) / 2;
        int top = (height - BOOK_H) / 2;
        // Uses the hover state from the last frame, so a click on a contents entry lands on the
        // spread holding that chapter's first page.
        if (hover.chapter >= 0 && hover.chapter < chapterPages.size()) {
            spread = chapterPages.get(hover.chapter) / 2;
            turn(0);
            return true;
        }
        if (spread > 0) {
            Component link = Component.translatable("screen.berksheepmod.guide.to_contents");
            int lx = left + (BOOK_W - font.width(link)) / 2;
            int ly = top - 12;
            // Same bounds as in render, so the clickable area matches the drawn link.
            if (inside((int) mouseX, (int) mouseY, lx, ly, font.width(link), 9)) {
                // Returns to the spread holding the contents.
                spread = contentsPage / 2;
                turn(0);
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double delta) {
        // Scrolling up turns back and scrolling down turns forward; any scroll is consumed.
        turn(delta > 0 ? -1 : 1);
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        // Right and Page Down go forward, Left and Page Up go back; other keys fall through to the
        // default handling.
        if (key == GLFW.GLFW_KEY_RIGHT || key == GLFW.GLFW_KEY_PAGE_DOWN) { turn(1); return true; }
        if (key == GLFW.GLFW_KEY_LEFT || key == GLFW.GLFW_KEY_PAGE_UP) { turn(-1); return true; }
        return super.keyPressed(key, scan, modifiers);
    }

    /**
     * Not a pause screen, so the game keeps running while the guide is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
