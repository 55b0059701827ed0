package net.lorrotix.berksheeplesson.block.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lorrotix.berksheeplesson.block.entity.BracketBoardBlockEntity.Placard;
import net.lorrotix.berksheeplesson.race.Brackets;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/**
 * Lays the knockout flowchart out on a bracket board and paints it.
 *
 * <p>Each race is an outlined box in a column. Every round but the last is split in
 * two halves, one starting at the left edge and one mirrored at the right edge, and
 * the columns converge toward the middle, where the last round sits alone. Boxes and
 * connectors are drawn as flat ink quads first; the title and the names are written
 * after, slightly in front of the ink.
 */
public final class BracketChart {
    /**
     * Every ink vertex samples the middle of this plain white sheet, so a quad shows only its
     * vertex colour.
     */
    private static final ResourceLocation WHITE =
            ResourceLocation.fromNamespaceAndPath("minecraft", "textures/misc/white.png");
    /** Cutout, two-sided: flat colour seen from either side. */
    private static final RenderType INK_LAYER = RenderType.entityCutoutNoCull(WHITE);

    // --- Geometry on the 44 wide stage ------------------------------------------

    private static final float WIDTH = 44F;
    private static final float MARGIN = 2F;
    private static final float TITLE_TOP = 0.8F;
    private static final float TITLE_SCALE = 0.36F;
    private static final float BAND_TOP = 5.4F;
    private static final float BAND_BOTTOM = 18.8F;
    private static final int MAX_ROWS = 4;
    private static final float ROW_GAP = 1.1F;
    private static final float MAX_BOX_HEIGHT = 4.5F;
    private static final float BOX_INSET = 0.12F;
    private static final float STROKE = 0.32F;
    private static final float INK_Z = 0.05F;
    private static final float TEXT_Z = 0.1F;

    // --- Colours, opaque ARGB ---------------------------------------------------

    private static final int INK = 0xFF2A1B0D;
    private static final int EMPTY = 0xFF7A5B33;
    private static final int RUN = 0xFF2F5E23;

    // --- Names: one size per column ---------------------------------------------

    /** A name reads at this size or smaller; a long one is cut back to fit its box. */
    private static final float LABEL_SCALE = 0.2F;
    private static final float MIN_LABEL_SCALE = 0.06F;

    private BracketChart() {}

    private record Column(float left, float right, float[] centres, float boxHeight,
            String[] labels, boolean[] run, int extra) {}

    /**
     * Draws one bracket board: boxes, connectors, the title and the names.
     *
     * @param rounds the number of rounds, clamped to 1 to 8
     * @param entries one per race, placed by the round it belongs to
     */
    public static void draw(PoseStack pose, MultiBufferSource buffers, Font font,
            String title, int rounds, List<Placard> entries, int light, int overlay) {
        // Clamped, so the board always has 1 to 15 columns: one round gives a single centre
        // column, eight rounds give fifteen.
        int shownRounds = Mth.clamp(rounds, Brackets.MIN_SECTIONS, Brackets.MAX_SECTIONS);
        Column[] board = layOut(shownRounds, entries);

        VertexConsumer ink = buffers.getBuffer(INK_LAYER);
        Matrix4f matrix = pose.last().pose();
        PoseStack.Pose heading = pose.last();

        for (Column column : board) {
            for (int row = 0; row < column.centres().length; row++) {
                box(ink, matrix, heading, column, row, light, overlay);
            }
        }
        // Each pass joins one round to the next twice: once on the left half moving right, once on
        // the mirrored half moving left. A single round has nothing to join.
        for (int round = 0; round + 1 < shownRounds; round++) {
            join(ink, matrix, heading, board[round], board[round + 1], light, overlay);
            join(ink, matrix, heading, board[board.length - 1 - round],
                    board[board.length - 2 - round], light, overlay);
        }

        title(pose, buffers, font, title, light);
        for (Column column : board) {
            labels(pose, buffers, font, column, light);
        }
    }

    /** Splits the entries onto the board and decides each column's size and height. */
    private static Column[] layOut(int rounds, List<Placard> entries) {
        // Example: 3 rounds give 5 columns, and with a 40 wide inner stage each column is 8 wide.
        int columns = rounds * 2 - 1;
        float pitch = (WIDTH - 2F * MARGIN) / columns;

        // Every slot is overwritten below. Round r fills slot r-1 and its mirror columns-r, and
        // the last round fills the middle.
        List<List<Placard>> parts = new ArrayList<>(Collections.nCopies(columns, List.of()));
        int[] needed = new int[columns];
        // Entries whose section is outside 1 to the round count land in no column and are never
        // drawn.
        for (int round = 1; round <= rounds; round++) {
            List<Placard> sized = new ArrayList<>();
            for (Placard entry : entries) {
                if (entry.section() == round) {
                    sized.add(entry);
                }
            }
            if (round == rounds) {
                // The last round sits alone, on the centre line.
                parts.set(rounds - 1, sized);
                needed[rounds - 1] = Mth.clamp(sized.size(), 1, MAX_ROWS);
            } else {
                // An earlier round splits in two, one half leaving the left edge and
                // the mirrored half leaving the right, both meeting at the centre.
                int wanted = 1 << (rounds - 1 - round);
                // Rounds up, so an odd count leaves the extra race on the left. For example, 5
                // races split as 3 left and 2 right.
                int half = (sized.size() + 1) / 2;
                parts.set(round - 1, sized.subList(0, half));
                parts.set(columns - round, sized.subList(half, sized.size()));
                // At least one box, so an empty half still draws an empty outline. At most
                // MAX_ROWS, with any overflow handled in column().
                needed[round - 1] = Mth.clamp(Math.max(wanted, half), 1, MAX_ROWS);
                needed[columns - round] = Mth.clamp(
                        Math.max(wanted, sized.size() - half), 1, MAX_ROWS);
            }
        }

        // Every box shares one height: the band split by the column with the most
        // rows, less the gap between rows, capped.
        int most = 1;
        for (int count : needed) {
            most = Math.max(most, count);
        }
        // Example: 4 rows give 13.4 / 4 - 1.1 = 2.25. With 1 or 2 rows the result is capped at
        // 4.5.
        float height = Math.min(MAX_BOX_HEIGHT, (BAND_BOTTOM - BAND_TOP) / most - ROW_GAP);

        Column[] board = new Column[columns];
        for (int round = 0; round < columns; round++) {
            board[round] = column(round, pitch, height, parts.get(round), needed[round]);
        }
        return board;
    }

    private static Column column(int round, float pitch, float height,
            List<Placard> entries, int rows) {
        int extra = entries.size() > rows ? entries.size() - rows + 1 : 0;

        float[] centres = new float[rows];
        String[] labels = new String[rows];
        boolean[] run = new boolean[rows];
        for (int row = 0; row < rows; row++) {
            // Rows are spread evenly down the band, whatever the box height. Two boxes centre at
            // 8.75 and 15.45.
            centres[row] = BAND_TOP + (BAND_BOTTOM - BAND_TOP) * (row + 0.5F) / rows;
            // When races overflow the column, the last box says how many more there are.
            if (extra > 0 && row == rows - 1) {
                continue; // labelled in labels() as "+N more"
            }
            // Rows past the last entry keep a null label. box() paints these in EMPTY and labels()
            // leaves them bare.
            if (row < entries.size()) {
                labels[row] = entries.get(row).race();
                run[row] = entries.get(row).run();
            }
        }

        // Each side loses 12% of the pitch. With a pitch of 8, column 0 spans 2.96 to 9.04,
        // leaving a 1.92 gap where join() draws.
        float left = MARGIN + round * pitch + pitch * BOX_INSET;
        float right = MARGIN + (round + 1) * pitch - pitch * BOX_INSET;
        return new Column(left, right, centres, height, labels, run, extra);
    }

    // --- Boxes ------------------------------------------------------------------

    /**
     * One race: an outline of four strokes, coloured by whether the box is empty,
     * run or still to run.
     */
    private static void box(VertexConsumer ink, Matrix4f matrix, PoseStack.Pose heading,
            Column column, int row, int light, int overlay) {
        float centre = column.centres()[row];
        float top = centre - column.boxHeight() / 2F;
        float bottom = centre + column.boxHeight() / 2F;
        int colour;
        // The overflow box also has a null label here, so it is outlined in EMPTY even though
        // labels() writes in it.
        if (column.labels()[row] == null) {
            colour = EMPTY;
        } else {
            colour = column.run()[row] ? RUN : INK;
        }
        // Top and bottom strokes run the full width and the sides the full height, all inside the
        // box bounds.
        inkQuad(ink, matrix, heading, column.left(), top, column.right(), top + STROKE, colour, light, overlay);
        inkQuad(ink, matrix, heading, column.left(), bottom - STROKE, column.right(), bottom, colour, light, overlay);
        inkQuad(ink, matrix, heading, column.left(), top, column.left() + STROKE, bottom, colour, light, overlay);
        inkQuad(ink, matrix, heading, column.right() - STROKE, top, column.right(), bottom, colour, light, overlay);
    }

    /**
     * The line carrying a round into the round beside it: the two neighbours join at
     * the stretch between them.
     */
    private static void join(VertexConsumer ink, Matrix4f matrix, PoseStack.Pose heading,
            Column from, Column to, int light, int overlay) {
        // Whichever side each column sits on, they join at the edges facing each other.
        boolean rightward = from.right() <= to.left();
        float fromX = rightward ? from.right() : from.left();
        float toX = rightward ? to.left() : to.right();
        // Stubs meet at the middle of the gap between the two columns.
        float spanX = (fromX + toX) / 2F;
        // Start at the extremes so the first centre sets both ends of the bar.
        float spanTop = Float.MAX_VALUE;
        float spanBottom = -Float.MAX_VALUE;
        // A stub from each box out to the middle, then one bar joining them.
        for (float y : from.centres()) {
            spanTop = Math.min(spanTop, y);
            spanBottom = Math.max(spanBottom, y);
            stub(ink, matrix, heading, fromX, spanX, y, light, overlay);
        }
        for (float y : to.centres()) {
            spanTop = Math.min(spanTop, y);
            spanBottom = Math.max(spanBottom, y);
            stub(ink, matrix, heading, spanX, toX, y, light, overlay);
        }
        float bar = STROKE / 2F;
        // The bar runs from the highest to the lowest centre in either column. It is widened by
        // half a stroke so the stub ends sit inside it.
        inkQuad(ink, matrix, heading, spanX - bar, spanTop - bar, spanX + bar, spanBottom + bar, INK, light, overlay);
    }

    private static void stub(VertexConsumer ink, Matrix4f matrix, PoseStack.Pose heading,
            float x0, float x1, float y, int light, int overlay) {
        float bar = STROKE / 2F;
        // Ordered so a stub drawn leftward still gives a positive span.
        inkQuad(ink, matrix, heading, Math.min(x0, x1), y - bar, Math.max(x0, x1), y + bar,
                INK, light, overlay);
    }

    private static void inkQuad(VertexConsumer ink, Matrix4f matrix, PoseStack.Pose heading,
            float minX, float minY, float maxX, float maxY, int argb, int light, int overlay) {
        // Unsigned shift, so an opaque colour with the sign bit set still gives alpha 255 rather
        // than a negative value.
        int a = argb >>> 24;
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        inkCorner(ink, matrix, heading, minX, maxY, r, g, b, a, light, overlay);
        inkCorner(ink, matrix, heading, maxX, maxY, r, g, b, a, light, overlay);
        inkCorner(ink, matrix, heading, maxX, minY, r, g, b, a, light, overlay);
        inkCorner(ink, matrix, heading, minX, minY, r, g, b, a, light, overlay);
    }

    private static void inkCorner(VertexConsumer ink, Matrix4f matrix, PoseStack.Pose heading,
            float x, float y, int r, int g, int b, int a, int light, int overlay) {
        // Ink sits at z 0.05, behind the words at 0.1, so text is never covered by a box.
        ink.addVertex(matrix, x, y, INK_Z)
                .setColor(r, g, b, a)
                .setUv(0.5F, 0.5F)
                .setOverlay(overlay)
                .setLight(light)
                .setNormal(heading, 0F, 0F, 1F);
    }

    // --- Words ------------------------------------------------------------------

    /** The bracket's own title, fitted to the width inside the margins. */
    private static void title(PoseStack pose, MultiBufferSource buffers, Font font,
            String title, int light) {
        // A blank title falls back to a translated placeholder.
        String text = title.isBlank()
                ? Component.translatable("gui.berksheepmod.board.unnamed").getString() : title;
        float scale = NumberPlate.scaleFor(font, text, WIDTH - 2F * MARGIN, TITLE_SCALE);
        pose.pushPose();
        pose.translate(WIDTH / 2F, TITLE_TOP, TEXT_Z);
        pose.scale(scale, scale, scale);
        // Shifted by half its width to centre on the board's middle.
        font.drawInBatch(text, -font.width(text) / 2F, 0F,
                INK, false, pose.last().pose(), buffers, Font.DisplayMode.POLYGON_OFFSET, 0, light);
        pose.popPose();
    }

    /**
     * The names inside one column's boxes. The longest name in the column fixes one
     * size for every name in it; names still too long are cut to fit.
     */
    private static void labels(PoseStack pose, MultiBufferSource buffers, Font font,
            Column column, int light) {
        // Assemble every name for the column before any is set, so the size never
        // depends on which box is drawn first.
        String[] names = new String[column.centres().length];
        int most = 0;
        for (int row = 0; row < names.length; row++) {
            String name = column.labels()[row];
            // Only the last row of an overflowing column gets the count text, and only when that
            // row has no name.
            if (name == null && column.extra() > 0 && row == names.length - 1) {
                name = Component.translatable("gui.berksheepmod.board.more",
                        column.extra()).getString();
            }
            // Blank names count as absent, so they neither size the column nor get drawn.
            names[row] = (name == null || name.isBlank()) ? null : name;
            if (names[row] != null) {
                most = Math.max(most, font.width(names[row]));
            }
        }
        // No names in the column means nothing to size or write.
        if (most == 0) {
            return;
        }

        // Inner width less both side strokes and 0.6 of padding. A box 6.08 wide leaves 4.84.
        float room = column.right() - column.left() - 2F * STROKE - 0.6F;
        float tall = column.boxHeight() - 0.8F;
        // The size is the smallest of three limits: the preferred size, what fits the box height,
        // and what fits the widest name.
        float scale = Math.min(LABEL_SCALE, tall / font.lineHeight);
        scale = Math.min(scale, room / most);
        // The floor can leave the widest name too long for the room, which is why names are cut
        // below.
        scale = Math.max(MIN_LABEL_SCALE, scale);

        // A column too narrow to hold even one letter is left bare.
        int budget = (int) (room / scale);
        if (budget < font.width("m")) {
            return;
        }
        for (int row = 0; row < names.length; row++) {
            if (names[row] == null) {
                continue;
            }
            // Cuts each name to the budget, so every name in the column fits at the shared size.
            String name = font.plainSubstrByWidth(names[row], budget);
            if (name.isBlank()) {
                continue;
            }
            pose.pushPose();
            pose.translate((column.left() + column.right()) / 2F, column.centres()[row], TEXT_Z);
            pose.scale(scale, scale, scale);
            // Centred on the box; a name for a race already run is written in RUN colour.
            font.drawInBatch(name, -font.width(name) / 2F, -font.lineHeight / 2F + 0.5F,
                    column.run()[row] ? RUN : INK, false,
                    pose.last().pose(), buffers, Font.DisplayMode.POLYGON_OFFSET, 0, light);
            pose.popPose();
        }
    }
}
