package net.lorrotix.berksheeplesson.paint;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

/**
 * What the Brush can do, with no block and no entity in it: the cells a dab covers on a grid of ARGB colours, and
 * how each enchantment changes the colour that lands on them.
 */
public final class BrushTip {
    /** Extra reach a softened brush gains for its feathered rim. */
    private static final float SOFT_FADE = 1.5F;
    /** How far a full-strength shading dab moves each channel towards white or black. */
    private static final float SHADE_STEP = 0.25F;
    /** The share of the neighbourhood average a full-strength smoothing dab takes. */
    private static final float SMOOTH_SHARE = 0.5F;
    /** The share of the brush colour a full-strength tinting dab mixes in. */
    private static final float TINT_SHARE = 0.5F;

    private BrushTip() {}

    /** A cell index in the grid the footprint was built for, and the strength the brush puts on it. */
    public record Dab(int cell, float strength) {}

    // ------------------------------------------------- PREDICATES

    public static boolean gradient(final ItemStack brush) {
        return BrushEnchantments.level(brush, BrushEnchantments.GRADIENT.get()) > 0;
    }

    public static boolean bucket(final ItemStack brush) {
        return BrushEnchantments.level(brush, BrushEnchantments.BUCKET.get()) > 0;
    }

    public static boolean edging(final ItemStack brush) {
        return BrushEnchantments.level(brush, BrushEnchantments.EDGING.get()) > 0;
    }

    public static boolean shading(final ItemStack brush) {
        return BrushEnchantments.level(brush, BrushEnchantments.SHADING.get()) > 0;
    }

    public static boolean smoothing(final ItemStack brush) {
        return BrushEnchantments.level(brush, BrushEnchantments.SMOOTHING.get()) > 0;
    }

    public static boolean tinting(final ItemStack brush) {
        return BrushEnchantments.level(brush, BrushEnchantments.TINTING.get()) > 0;
    }

    // ------------------------------------------------- GRADIENT

    /**
     * The colour at {@code cell} on a ramp from {@code start} to {@code end} along {@code line} ({@code x0, y0, x1, y1}
     * in unit coordinates), by projecting the cell centre onto the line.
     */
    public static int along(
            final float[] line, final int cell, final int width, final int height, final int start, final int end) {
        // The cell centre in unit coordinates. In a 16-wide grid, cell 17 is column 1, row 1, so x
        // = 1.5 / 16.
        final float x = (cell % width + 0.5F) / width;
        final float y = (cell / width + 0.5F) / height;
        final float dx = line[2] - line[0];
        final float dy = line[3] - line[1];
        final float length = dx * dx + dy * dy;
        // t is the centre's position along the line: 0 at (x0, y0) and 1 at (x1, y1). A line
        // shorter than about 3e-5 has no direction, so every cell takes start.
        float t = length <= 1e-09F ? 0.0F : ((x - line[0]) * dx + (y - line[1]) * dy) / length;
        // Cells beyond either end take that end's colour rather than extrapolating.
        t = Math.max(0.0F, Math.min(1.0F, t));
        final int r = Math.round((start >> 16 & 0xff) + ((end >> 16 & 0xff) - (start >> 16 & 0xff)) * t);
        final int g = Math.round((start >> 8 & 0xff) + ((end >> 8 & 0xff) - (start >> 8 & 0xff)) * t);
        final int b = Math.round((start & 0xff) + ((end & 0xff) - (start & 0xff)) * t);
        // The result is always opaque, whatever the alpha of start and end.
        return 0xff000000 | r << 16 | g << 8 | b;
    }

    // ------------------------------------------------- FOOTPRINT

    public static List<Dab> footprint(
            final PaintGrid grid,
            final ItemStack brush,
            final float u,
            final float v,
            final float faceU0,
            final float faceV0,
            final float faceU1,
            final float faceV1) {
        return footprint(grid.width(), grid.height(), brush, u, v, faceU0, faceV0, faceU1, faceV1, -1.0F);
    }

    public static List<Dab> footprint(
            final PaintGrid grid,
            final ItemStack brush,
            final float u,
            final float v,
            final float faceU0,
            final float faceV0,
            final float faceU1,
            final float faceV1,
            final float reach) {
        return footprint(grid.width(), grid.height(), brush, u, v, faceU0, faceV0, faceU1, faceV1, reach);
    }

    public static List<Dab> footprint(
            final int width,
            final int height,
            final ItemStack brush,
            final float u,
            final float v,
            final float faceU0,
            final float faceV0,
            final float faceU1,
            final float faceV1) {
        return footprint(width, height, brush, u, v, faceU0, faceV0, faceU1, faceV1, -1.0F);
    }

    /** The brush's radius in cells: half a cell per size level, widened by the soft rim when softened. */
    public static float reach(final ItemStack brush) {
        final int size = BrushEnchantments.level(brush, BrushEnchantments.BRUSH_SIZE.get());
        final int soft = BrushEnchantments.level(brush, BrushEnchantments.SOFTNESS.get());
        // Size 0 gives 0.5, size 1 gives 1, and size 3 gives 2.
        final float solid = (size + 1) / 2.0F;
        return soft > 0 ? solid + SOFT_FADE : solid;
    }

    /**
     * The cells a dab at {@code u, v} reaches inside the struck face, at the strength each one takes. A bucket covers
     * the whole face; otherwise a round footprint of the brush's reach, feathered when softened. A non-negative
     * {@code limit} caps the reach; the hit cell is always considered.
     */
    public static List<Dab> footprint(
            final int width,
            final int height,
            final ItemStack brush,
            final float u,
            final float v,
            final float faceU0,
            final float faceV0,
            final float faceU1,
            final float faceV1,
            final float limit) {
        // The hit point in cell units. Distances are measured from it, not from the hit cell's
        // centre.
        final float px = u * width;
        final float py = v * height;
        final int[] f = faceCells(width, height, u, v, faceU0, faceV0, faceU1, faceV1);
        final int hitX = f[0];
        final int hitY = f[1];
        final int x0 = f[2];
        final int y0 = f[3];
        final int x1 = f[4];
        final int y1 = f[5];
        final List<Dab> dabs = new ArrayList<>();

        // A bucket ignores reach, limit and softness: every cell of the face gets full strength.
        if (bucket(brush)) {
            for (int cy = y0; cy <= y1; cy++) {
                for (int cx = x0; cx <= x1; cx++) {
                    dabs.add(new Dab(cy * width + cx, 1.0F));
                }
            }
            return dabs;
        }

        final int feather = BrushEnchantments.level(brush, BrushEnchantments.SOFTNESS.get());
        float gauge = reach(brush);
        if (limit >= 0.0F) {
            gauge = Math.min(gauge, limit);
        }
        // Scans one cell past the reach, because the hit point can sit anywhere inside its cell. A
        // reach of 1.5 scans 3 cells each way, a 7 by 7 window clipped to the face.
        final int cells = (int) Math.ceil(gauge) + 1;

        for (int cy = Math.max(y0, hitY - cells); cy <= Math.min(y1, hitY + cells); cy++) {
            for (int cx = Math.max(x0, hitX - cells); cx <= Math.min(x1, hitX + cells); cx++) {
                final float d = (float) Math.hypot(cx + 0.5F - px, cy + 0.5F - py);
                float s;
                // Unsoftened, the hit cell gets full strength even when the reach is shorter than
                // its distance from the hit point, so a limit of 0 still paints one cell.
                // Softened, it follows the same falloff as every other cell.
                if (cx == hitX && cy == hitY) {
                    s = feather > 0 ? BrushTip.softness(d, feather, gauge) : 1.0F;
                } else if (feather > 0) {
                    s = BrushTip.softness(d, feather, gauge);
                } else
                    s = d <= gauge ? 1.0F : 0.0F;
                // Strengths of 0.02 or less are dropped, so the feathered rim leaves no
                // near-invisible dabs.
                if (s > 0.02F) dabs.add(new Dab(cy * width + cx, Math.min(1.0F, s)));
            }
        }
        return dabs;
    }

    /** The hit cell and the struck face's cell span: {@code hitX, hitY, x0, y0, x1, y1}, the span always holding the hit. */
    private static int[] faceCells(
            final int width,
            final int height,
            final float u,
            final float v,
            final float faceU0,
            final float faceV0,
            final float faceU1,
            final float faceV1) {
        // Clamped into the grid, so a u or v of exactly 1 lands in the last column or row.
        final int cx = Mth.clamp((int) Math.floor(u * width), 0, width - 1);
        final int cy = Mth.clamp((int) Math.floor(v * height), 0, height - 1);
        // Absorbs float error so that a face edge lying on a cell boundary does not pull in the
        // neighbouring cell. With width 16, a face ending at 0.5 gives ceil(8 - 0.001) - 1 = 7 as
        // its last cell.
        final float pad = 0.001F;

        // Face corners may arrive in either order. The span is widened to hold the hit cell even
        // when the hit lies outside the face.
        final int x0 = Math.min(
                cx, Mth.clamp((int) Math.floor(Math.min(faceU0, faceU1) * width + pad), 0, width - 1));
        final int x1 = Math.max(cx, Mth.clamp((int) Math.ceil(Math.max(faceU0, faceU1) * width - pad) - 1, 0, width - 1));
        final int y0 = Math.min(
                cy, Mth.clamp((int) Math.floor(Math.min(faceV0, faceV1) * height + pad), 0, height - 1));
        final int y1 = Math.max(cy, Mth.clamp((int) Math.ceil(Math.max(faceV0, faceV1) * height - pad) - 1, 0, height - 1));
        return new int[] {cx, cy, x0, y0, x1, y1};
    }

    /**
     * The new colour of each dabbed cell, lifted towards the alpha-weighted average of its 3x3 neighbourhood (clamped
     * to the struck face) by the dab's strength.
     */
    public static int[] smooth(
            final PaintGrid grid,
            final List<Dab> dabs,
            final float u,
            final float v,
            final float faceU0,
            final float faceV0,
            final float faceU1,
            final float faceV1) {
        final int width = grid.width();
        final int[] b = faceCells(width, grid.height(), u, v, faceU0, faceV0, faceU1, faceV1);
        final int x0 = b[2];
        final int y0 = b[3];
        final int x1 = b[4];
        final int y1 = b[5];
        // Results are returned instead of written, so every cell averages its neighbours'
        // unsmoothed colours whatever order the dabs come in. out[i] belongs to dabs.get(i).
        final int[] out = new int[dabs.size()];
        for (int i = 0; i < out.length; i++) {
            final Dab dab = dabs.get(i);
            final int cellX = dab.cell() % width;
            final int cellY = dab.cell() / width;
            float ca = 0.0F;
            float cr = 0.0F;
            float cg = 0.0F;
            float cb = 0.0F;
            int samples = 0;
            // The window is clipped to the face span, so colour never bleeds in from a
            // neighbouring face. Dabbed cells must lie inside that span, as footprint's do, or
            // samples could be 0.
            for (int ny = Math.max(y0, cellY - 1); ny <= Math.min(y1, cellY + 1); ny++) {
                for (int nx = Math.max(x0, cellX - 1); nx <= Math.min(x1, cellX + 1); nx++) {
                    final int c = grid.at(ny * width + nx);
                    // Colours are weighted by alpha, so a fully transparent neighbour adds no
                    // colour and only thins the alpha.
                    final float alpha = (c >>> 24) / 255.0F;
                    ca += alpha;
                    cr += ((c >> 16) & 0xff) * alpha;
                    cg += ((c >> 8) & 0xff) * alpha;
                    cb += (c & 0xff) * alpha;
                    samples++;
                }
            }
            final int old = grid.at(dab.cell());
            final float lift = SMOOTH_SHARE * dab.strength();
            final float aOld = (old >>> 24) / 255.0F;
            // At full strength the cell moves SMOOTH_SHARE, that is halfway, towards the
            // neighbourhood average.
            final float aNew = aOld + (ca / samples - aOld) * lift;
            if (aNew <= 0.0F) {
                out[i] = 0;
                continue;
            }
            final float rOld = ((old >> 16) & 0xff) * aOld;
            final float gOld = ((old >> 8) & 0xff) * aOld;
            final float bOld = (old & 0xff) * aOld;
            // The channels are mixed while weighted by alpha, then divided back by the new alpha.
            final int r = Mth.clamp(Math.round((rOld + (cr / samples - rOld) * lift) / aNew), 0, 255);
            final int g = Mth.clamp(Math.round((gOld + (cg / samples - gOld) * lift) / aNew), 0, 255);
            final int bl = Mth.clamp(Math.round((bOld + (cb / samples - bOld) * lift) / aNew), 0, 255);
            out[i] = BrushTip.argb(aNew, r, g, bl);
        }
        return out;
    }

    private static float softness(final float distance, final int level, final float radius) {
        // the rim fades over a third of the radius per level, the whole radius from level three on
        final float fade = radius * Math.min(3, level) / 3.0F;
        // For example, with radius 3 and level 1 the fade is 1, so a cell 2.5 away gets 0.5 and
        // one 2 away gets full strength.
        return Mth.clamp((radius - distance) / fade, 0.0F, 1.0F);
    }

    // ------------------------------------------------- COLOUR

    /** Lays {@code colour} over {@code old} at {@code strength}, alpha-compositing below full strength. */
    public static int paint(final int old, final int colour, final float strength) {
        // Near-full strength replaces the cell outright, taking on the colour's own alpha.
        if (strength >= 0.999F) {
            return colour;
        }
        // Below that, the stroke's alpha is the strength alone and the colour's alpha is ignored.
        // The new alpha is a + oa(1 - a), so 0.5 over an empty cell gives 0.5.
        final float a = strength;
        final float oa = (old >>> 24) / 255.0F;
        final float na = a + oa * (1.0F - a);
        if (na <= 0.0F) {
            return 0;
        }
        final int r = mix(colour >> 16 & 0xff, old >> 16 & 0xff, a, oa, na);
        final int g = mix(colour >> 8 & 0xff, old >> 8 & 0xff, a, oa, na);
        final int b = mix(colour & 0xff, old & 0xff, a, oa, na);
        return argb(na, r, g, b);
    }

    /** The brush's stroke opacity: a quarter less per Translucency level, down to a quarter at level three. */
    public static float opacity(final ItemStack brush) {
        final int level = BrushEnchantments.level(brush, BrushEnchantments.TRANSLUCENCY.get());
        // Level 1 gives 0.75, level 2 gives 0.5, and level 3 or above gives 0.25.
        return level <= 0 ? 1.0F : 1.0F - 0.25F * Math.min(3, level);
    }

    /** Paints at reduced opacity, never raising the cell's alpha above the greater of its own and the opacity. */
    public static int glaze(final int old, final int colour, final float strength, final float opacity) {
        final int next = paint(old, colour, strength * opacity);
        // For example, opacity 0.5 over an empty cell caps the alpha at 128, so repeated strokes
        // never build past half. A cell that is already more opaque keeps its own alpha as the
        // cap.
        final int limit = Math.max(old >>> 24, Math.round(opacity * 255.0F));
        // Only the alpha is cut back; the composited colour channels are kept.
        return next >>> 24 <= limit ? next : limit << 24 | next & 0xffffff;
    }

    /** Removes paint from a cell, fading its alpha by {@code strength}. */
    public static int strip(final int old, final float strength) {
        if (strength >= 0.999F) {
            return 0;
        }
        // The colour channels are kept and only the alpha scales. Alpha 255 at strength 0.5 gives
        // 0.5, stored as 128.
        final float oa = (old >>> 24) / 255.0F * (1.0F - strength);
        return oa <= 0.0F ? 0 : argb(oa, old >> 16 & 0xff, old >> 8 & 0xff, old & 0xff);
    }

    /** Moves a painted cell's channels towards white or black; empty cells stay empty. */
    public static int shade(final int old, final boolean lighter, final float strength) {
        if (old >>> 24 == 0) {
            return 0;
        }
        // Full strength moves each channel a quarter of the way: red 100 becomes 139 when lighter
        // and 75 when darker. Alpha is kept.
        final float step = SHADE_STEP * strength;
        int r = old >> 16 & 0xff;
        int g = old >> 8 & 0xff;
        int b = old & 0xff;
        if (lighter) {
            r += Math.round((255 - r) * step);
            g += Math.round((255 - g) * step);
            b += Math.round((255 - b) * step);
        } else {
            r -= Math.round(r * step);
            g -= Math.round(g * step);
            b -= Math.round(b * step);
        }
        return old & ~0xffffff | r << 16 | g << 8 | b;
    }

    /**
     * Mixes {@code colour} into a painted cell like pigment, blending in RYB space and then rescaling to the blended
     * luminance; empty cells stay empty.
     */
    public static int tint(final int old, final int colour, final float strength) {
        if (old >>> 24 == 0) {
            return 0;
        }
        // Full strength mixes in half of the brush colour.
        final float share = TINT_SHARE * strength;
        final int or = old >> 16 & 0xff;
        final int og = old >> 8 & 0xff;
        final int ob = old & 0xff;
        final int cr = colour >> 16 & 0xff;
        final int cg = colour >> 8 & 0xff;
        final int cb = colour & 0xff;
        final float[] from = toRyb(or, og, ob);
        // Mixing in red-yellow-blue lets blue and yellow meet as green, as pigment does. Pure blue
        // and pure yellow at equal share convert back to pure green before the luminance rescale.
        final float[] into = toRyb(cr, cg, cb);
        final float[] rgb = toRgb(from[0] + (into[0] - from[0]) * share, from[1] + (into[1] - from[1]) * share,
                from[2] + (into[2] - from[2]) * share);
        // The target luminance is interpolated in RGB, and the red-yellow-blue result is then
        // scaled to match it.
        final float want = luminance(or, og, ob) + (luminance(cr, cg, cb) - luminance(or, og, ob)) * share;
        final float got = luminance(rgb[0], rgb[1], rgb[2]);
        // A black mix is left unscaled, since its luminance is 0 and would be the divisor.
        if (got > 0.0F) {
            for (int i = 0; i < 3; i++) {
                rgb[i] *= want / got;
            }
        }
        // Alpha is kept. The channels are clamped because the rescale can push them past 255.
        return old & ~0xffffff | Mth.clamp(Math.round(rgb[0]), 0, 255) << 16
                | Mth.clamp(Math.round(rgb[1]), 0, 255) << 8 | Mth.clamp(Math.round(rgb[2]), 0, 255);
    }

    private static float luminance(final float r, final float g, final float b) {
        // Rec. 709 luma weights.
        return 0.2126F * r + 0.7152F * g + 0.0722F * b;
    }

    /** RGB to red-yellow-blue, keeping the white component and the strongest channel's magnitude. */
    static float[] toRyb(float r, float g, float b) {
        // The grey part (the lowest channel) is set aside and added back at the end.
        final float white = Math.min(r, Math.min(g, b));
        r -= white;
        g -= white;
        b -= white;
        final float most = Math.max(r, Math.max(g, b));
        // Yellow is the overlap of red and green. When blue is present, leftover green is split
        // between yellow and blue.
        float y = Math.min(r, g);
        r -= y;
        g -= y;
        if (b > 0.0F && g > 0.0F) {
            b /= 2.0F;
            g /= 2.0F;
        }
        y += g;
        b += g;
        final float top = Math.max(r, Math.max(y, b));
        // Rescaled so the strongest channel keeps the magnitude it had before the conversion.
        if (top > 0.0F) {
            final float n = most / top;
            r *= n;
            y *= n;
            b *= n;
        }
        return new float[] {r + white, y + white, b + white};
    }

    /** Red-yellow-blue back to RGB, the inverse of {@link #toRyb}. */
    static float[] toRgb(float r, float y, float b) {
        final float white = Math.min(r, Math.min(y, b));
        r -= white;
        y -= white;
        b -= white;
        final float most = Math.max(r, Math.max(y, b));
        // Green is the overlap of yellow and blue, reversing the split that toRyb makes.
        float g = Math.min(y, b);
        y -= g;
        b -= g;
        if (b > 0.0F && g > 0.0F) {
            b *= 2.0F;
            g *= 2.0F;
        }
        r += y;
        g += y;
        final float top = Math.max(r, Math.max(g, b));
        if (top > 0.0F) {
            final float n = most / top;
            r *= n;
            g *= n;
            b *= n;
        }
        return new float[] {r + white, g + white, b + white};
    }

    /** One channel of {@code ink} at alpha {@code n} composited over {@code existing} at alpha {@code eo}. */
    private static int mix(final int ink, final int existing, final float n, final float eo, final float ea) {
        // Alpha-weighted compositing, divided by the result alpha ea to give a plain channel
        // value.
        return Mth.clamp(Math.round((ink * n + existing * eo * (1 - n)) / ea), 0, 255);
    }

    /** Packs ARGB with the alpha rounded to whole percent; a zero alpha gives an empty cell. */
    private static int argb(final float alpha, final int r, final int g, final int b) {
        // Alpha 0.5 gives 50 percent, stored as 128. Any alpha below 0.005 rounds to 0, and the
        // whole cell becomes 0.
        final int percent = Mth.clamp(Math.round(alpha * 100.0F), 0, 100);
        final int a = Math.round(percent * 255.0F / 100.0F);
        return a == 0 ? 0 : a << 24 | r << 16 | g << 8 | b;
    }
}
