package net.lorrotix.berksheeplesson.race;

import com.mojang.logging.LogUtils;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import javax.annotation.Nullable;
import javax.imageio.ImageIO;

import net.lorrotix.berksheeplesson.paint.EntityPaint;
import net.lorrotix.berksheeplesson.paint.PaintGrid;
import net.lorrotix.berksheeplesson.paint.PaintNetwork;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.DyeColor;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

import org.slf4j.Logger;

/**
 * Team patterns: a team's colours applied to a creature as a livery.
 *
 * <p>Any PNG in {@value #FOLDER}, named {@code <pattern>-<namespace>.<path>},
 * is a pattern for that creature type. Each creature gets one of its type's
 * patterns, picked by its UUID.
 *
 * <h3>How the colouring works</h3>
 * Pixels whose hue lies close to one of the marker dyes (and that are saturated
 * and bright enough) are replaced with the matching team colour, scaled by the
 * pixel's brightness relative to the marker's, so shading carries over.
 */
@EventBusSubscriber(modid = "berksheepmod")
public final class TeamPaint {

    private TeamPaint() {}

    /** Subfolder of the pattern folder that holds the team patterns. */
    public static final String FOLDER = "team patterns";

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Persistent-data tag that marks a livery this class applied. It holds the team, the pattern
     * name and a hash of the painted pixels.
     */
    private static final String KEY = "berksheepmod_teampaint";

    /** The marking colours a pattern is drawn in; the n-th is replaced by the team's n-th colour. */
    private static final DyeColor[] MARKERS = {DyeColor.RED, DyeColor.BLUE, DyeColor.YELLOW};

    /**
     * Degrees either side of a marker's hue. Saturation and value below are on a 0 to 1 scale, so
     * greys and near-black pixels are never recoloured.
     */
    private static final float HUE_TOLERANCE = 10f;
    private static final float MIN_SATURATION = 0.35f;
    private static final float MIN_VALUE = 0.12f;

    /** Pictures are rescanned at most this often. */
    private static final long RESCAN_MS = 10_000;

    /**
     * Null until the server has started; apply does nothing before then.
     */
    private static Path folder;

    @SubscribeEvent
    public static void onStarted(ServerStartedEvent event) {
        folder = folderOf(event.getServer());
        // Patterns cached during an earlier server run are not reused.
        CACHE.clear();
        // Best effort only.
        try {
            // If creating the folder fails, patternsFor finds no directory and returns no
            // patterns.
            Files.createDirectories(folder);
        } catch (IOException | RuntimeException ignored) {}
    }

    private static Path folderOf(MinecraftServer server) {
        return FMLPaths.GAMEDIR.get().resolve("racing paints").resolve(FOLDER);
    }

    /** Paint one entity in the team's livery. Paint this class did not apply is left alone. */
    public static void apply(Entity entity, TeamPattern team) {
        if (team.isEmpty() || !EntityPaint.paintable(entity) || folder == null) {
            return;
        }
        EntityPaint paint = EntityPaint.PAINT.of(entity).resolve().orElse(null);
        if (paint == null) {
            return;
        }
        CompoundTag mark = entity.getPersistentData().getCompound(KEY);
        PaintGrid now = paint.grid();
        if (now != null) {
            // A grid whose hash doesn't match was painted by something else. The mark is dropped
            // and the paint kept, and with no mark later calls leave that paint alone too.
            if (!ours(mark, now)) {
                entity.getPersistentData().remove(KEY);
                return;
            }
            // If the same team is already on an unchanged grid, nothing is repainted or resent.
            // Edited pictures only show once the team changes.
            if (TeamPattern.load(mark, "Team").equals(team)) {
                return;
            }
        }
        ResourceLocation creature = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        if (creature == null) {
            return;
        }
        List<Pattern> patterns = patternsFor(creature);
        if (patterns.isEmpty()) {
            return;
        }
        // floorMod keeps the index non-negative for negative hashes. For example, hash -7 with 3
        // patterns picks index 2. The same UUID keeps its pattern while the sorted file list stays
        // the same.
        Pattern pattern = patterns.get(Math.floorMod(entity.getUUID().hashCode(), patterns.size()));
        PaintGrid coloured = recolour(pattern.grid(), team);
        paint.setGrid(coloured);
        PaintNetwork.sync(entity, paint.grid());
        CompoundTag tag = new CompoundTag();
        team.save(tag, "Team");
        tag.putString("Pattern", pattern.name());
        // This hash is what ours() checks later. Any grid with the same hash would also pass as
        // ours.
        tag.putInt("Hash", Arrays.hashCode(coloured.pixels()));
        entity.getPersistentData().put(KEY, tag);
    }

    /** Remove a livery this mod applied, and only one this mod applied. */
    public static void strip(Entity entity) {
        CompoundTag mark = entity.getPersistentData().getCompound(KEY);
        // An entity never painted here has no mark, and nothing is touched.
        if (mark.isEmpty()) {
            return;
        }
        // The mark is removed even when the grid is no longer ours, so foreign paint stays and the
        // entity stops being tracked.
        entity.getPersistentData().remove(KEY);
        EntityPaint paint = EntityPaint.PAINT.of(entity).resolve().orElse(null);
        if (paint != null && paint.grid() != null && ours(mark, paint.grid())) {
            paint.setGrid(null);
            PaintNetwork.sync(entity, null);
        }
    }

    /** True only if the grid on the entity is still precisely the one we put there. */
    private static boolean ours(CompoundTag mark, PaintGrid grid) {
        // Without a Hash entry this is always false.
        return mark.contains("Hash") && mark.getInt("Hash") == Arrays.hashCode(grid.pixels());
    }

    // -------- colouring --------

    /** Repaint a pattern's team markings in the team's colours. */
    static PaintGrid recolour(PaintGrid pattern, TeamPattern team) {
        List<DyeColor> colours = team.colours();
        // Edits go into a copy, so a cached pattern can be recoloured again for other teams.
        int[] pixels = pattern.pixels().clone();
        float[][] markers = new float[MARKERS.length][];
        for (int i = 0; i < MARKERS.length; i++) {
            markers[i] = hsv(PaintGrid.colourOf(MARKERS[i]));
        }

        for (int i = 0; i < pixels.length; i++) {
            int argb = pixels[i];
            // Fully transparent pixels are skipped. Partial alpha is kept by the 0xFF000000 mask
            // below.
            if ((argb >>> 24) == 0) {
                continue;
            }
            float[] pixelHsv = hsv(argb);
            if (pixelHsv[1] < MIN_SATURATION || pixelHsv[2] < MIN_VALUE) {
                continue;
            }
            for (int m = 0; m < markers.length; m++) {
                if (hueGap(pixelHsv[0], markers[m][0]) > HUE_TOLERANCE) {
                    continue;
                }
                // A team with fewer colours than markers reuses them in turn. With two colours,
                // the yellow marker takes the first.
                int teamColour = PaintGrid.colourOf(colours.get(m % colours.size()));
                // Value is shading, not content, and must survive.
                float ratio = Math.max(0.3f, Math.min(1.8f, pixelHsv[2] / Math.max(0.01f, markers[m][2])));
                pixels[i] = (argb & 0xFF000000) | scale(teamColour, ratio);
                // The first marker in tolerance wins, so MARKERS order settles overlaps.
                break;
            }
        }
        return PaintGrid.of(pattern.width(), pattern.height(), pixels);
    }

    private static int scale(int rgb, float ratio) {
        // Channels are clipped at 255 when the ratio is above 1.
        int r = Math.min(255, Math.round(((rgb >> 16) & 0xFF) * ratio));
        int g = Math.min(255, Math.round(((rgb >> 8) & 0xFF) * ratio));
        int b = Math.min(255, Math.round((rgb & 0xFF) * ratio));
        return (r << 16) | (g << 8) | b;
    }

    private static float hueGap(float a, float b) {
        // Hue wraps around. For 350 and 10, the raw gap of 340 becomes 20.
        float d = Math.abs(a - b) % 360f;
        return d > 180f ? 360f - d : d;
    }

    /** {hue, saturation, value}, hue in degrees. */
    private static float[] hsv(int argb) {
        float r = ((argb >> 16) & 0xFF) / 255f;
        float g = ((argb >> 8) & 0xFF) / 255f;
        float b = (argb & 0xFF) / 255f;
        float max = Math.max(r, Math.max(g, b));
        float min = Math.min(r, Math.min(g, b));
        float d = max - min;
        float h;
        if (d == 0) {
            h = 0;
        } else if (max == r) {
            // This can be negative when b exceeds g; it is shifted into range below.
            h = 60f * (((g - b) / d) % 6f);
        } else if (max == g) {
            h = 60f * ((b - r) / d + 2f);
        } else {
            h = 60f * ((r - g) / d + 4f);
        }
        if (h < 0) {
            h += 360f;
        }
        // Black gets saturation 0 instead of a division by zero.
        return new float[]{h, max == 0 ? 0 : d / max, max};
    }

    // -------- pattern pictures --------

    private record Pattern(String name, PaintGrid grid) {}

    private record Cached(long at, List<Pattern> patterns) {}

    private static final Map<ResourceLocation, Cached> CACHE = new HashMap<>();

    private static List<Pattern> patternsFor(ResourceLocation creature) {
        long now = System.currentTimeMillis();
        Cached cached = CACHE.get(creature);
        // Results are reused for RESCAN_MS, empty lists included, so added files show up within
        // about ten seconds.
        if (cached != null && now - cached.at() < RESCAN_MS) {
            return cached.patterns();
        }
        List<Pattern> found = new ArrayList<>();
        if (Files.isDirectory(folder)) {
            try (Stream<Path> files = Files.list(folder)) {
                // Sorting keeps list order, and so each UUID's pick, stable between scans.
                for (Path file : files.sorted().toList()) {
                    String fileName = file.getFileName().toString();
                    if (!fileName.toLowerCase(Locale.ROOT).endsWith(".png")) {
                        continue;
                    }
                    // Removes the four characters of ".png" in any letter case.
                    String stem = fileName.substring(0, fileName.length() - 4);
                    int split = splitAt(stem);
                    if (split < 0 || !creature.equals(idAt(stem, split))) {
                        continue;
                    }
                    PaintGrid grid = read(file);
                    if (grid != null) {
                        found.add(new Pattern(stem.substring(0, split), grid));
                    }
                }
            } catch (IOException | RuntimeException e) {
                LOGGER.warn("Could not read the team patterns in {}", folder, e);
            }
        }
        CACHE.put(creature, new Cached(now, found));
        return found;
    }

    @Nullable
    private static PaintGrid read(Path file) {
        try {
            BufferedImage image = ImageIO.read(file.toFile());
            if (image == null || !PaintGrid.legal(image.getWidth(), image.getHeight())) {
                LOGGER.warn("Team pattern {} is not a usable picture (at most {} on a side)",
                        file.getFileName(), 512);
                return null;
            }
            int w = image.getWidth();
            int h = image.getHeight();
            return PaintGrid.of(w, h, image.getRGB(0, 0, w, h, null, 0, w));
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("Could not read team pattern {}", file.getFileName(), e);
            return null;
        }
    }

    /**
     * The first hyphen after which the rest of the name parses as a registered
     * creature id, so pattern names may themselves contain hyphens; -1 if none.
     */
    private static int splitAt(String stem) {
        // For "red-wing-minecraft.sheep", "wing-minecraft.sheep" is not a registered creature, so
        // the second hyphen wins: creature minecraft:sheep, pattern "red-wing".
        for (int at = stem.indexOf('-'); at >= 0; at = stem.indexOf('-', at + 1)) {
            ResourceLocation id = idAt(stem, at);
            if (id != null && BuiltInRegistries.ENTITY_TYPE.containsKey(id)) {
                return at;
            }
        }
        return -1;
    }

    @Nullable
    private static ResourceLocation idAt(String stem, int at) {
        // A hyphen at the very end leaves no id.
        if (at + 1 >= stem.length()) {
            return null;
        }
        String id = stem.substring(at + 1);
        int dot = id.indexOf('.');
        // The first dot splits namespace from path and needs text on both sides. In the path, '%'
        // stands for '/', which a file name cannot hold.
        if (dot <= 0 || dot + 1 >= id.length()) {
            return null;
        }
        return ResourceLocation.tryParse(id.substring(0, dot).toLowerCase(Locale.ROOT) + ":"
                + id.substring(dot + 1).replace('%', '/').toLowerCase(Locale.ROOT));
    }

}
