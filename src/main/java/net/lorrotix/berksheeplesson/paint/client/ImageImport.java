/*
 * Adds /paintimage: it finds the painting under the crosshair, picks a PNG from the images folder
 * by name, and reduces it to the painting's pixel grid with pixelate. It then sends the grid to
 * the server as compressed bands of rows. names feeds both tab completion and the case-insensitive
 * lookup in find, and ensureFolder makes sure the folder exists before the missing-file link
 * points at it. Each failure is reported in red through fail, and run returns 0 for it.
 */
package net.lorrotix.berksheeplesson.paint.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.paint.PaintNetwork;
import net.lorrotix.berksheeplesson.paint.canvas.PaintingImage;
import net.lorrotix.berksheeplesson.paint.canvas.PaintingStore;
import net.lorrotix.berksheeplesson.paint.canvas.WallPainting;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * {@code /paintimage} - fill the painting the player is looking at with a picture dropped into
 * {@code racing paints/images}, area-averaged and centre-cropped.
 */
public final class ImageImport {
    private ImageImport() {
    }

    /**
     * Where pictures go in, beside the paint files.
     */
    static Path folder() {
        return PaintFiles.folder().resolve("images");
    }

    /**
     * Errors are swallowed, so a folder that cannot be made only shows up later as a missing
     * picture.
     */
    static void ensureFolder() {
        try {
            Files.createDirectories(folder());
        } catch (IOException | RuntimeException ignored) {
        }
    }

    /** The pictures waiting on disk, for tab completion; sorted. */
    static List<String> names() {
        List<String> names = new ArrayList<>();
        Path folder = folder();
        // A folder that does not exist yet gives an empty list rather than an error.
        if (!Files.isDirectory(folder)) {
            return names;
        }
        // The glob matches only the exact endings ".png" and ".PNG", so a file ending ".Png" is
        // never listed.
        try (DirectoryStream<Path> files = Files.newDirectoryStream(folder, "*.{png,PNG}")) {
            for (Path file : files) {
                String name = file.getFileName().toString();
                // Drops the four-character extension, so "Cat.PNG" is listed as "Cat".
                names.add(name.substring(0, name.length() - 4));
            }
        } catch (IOException ignored) {
        }
        names.sort(String.CASE_INSENSITIVE_ORDER);
        return names;
    }

    /**
     * Fill the painting under the crosshair with this image, sent to the server in bands of
     * 16 rows.
     *
     * @return Brigadier's success flag
     */
    static int run(String asked) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) {
            return 0;
        }
        WallPainting painting = aimed(mc, player);
        if (painting == null) {
            fail(player, Component.translatable("message.berksheepmod.paint.image_no_painting"));
            return 0;
        }
        if (painting.waxed()) {
            fail(player, Component.translatable("message.berksheepmod.canvas.waxed"));
            return 0;
        }
        Path file = find(asked);
        if (file == null) {
            // Creates the folder first, so the clickable path in the message opens a folder that
            // exists.
            ensureFolder();
            fail(player, Component.translatable("message.berksheepmod.paint.image_missing", asked,
                    Component.literal("racing paints/images").withStyle(Style.EMPTY
                            .withUnderlined(true)
                            .withClickEvent(new ClickEvent(ClickEvent.Action.OPEN_FILE, folder().toString())))));
            return 0;
        }
        // Canvas size in pixels is the painting's size in blocks times PaintingStore.PIXELS per
        // block.
        int w = painting.wide() * PaintingStore.PIXELS;
        int h = painting.high() * PaintingStore.PIXELS;
        int[] picture;
        // Try-with-resources closes both the stream and the NativeImage, which holds native
        // memory, even when decoding or pixelate throws.
        try (InputStream in = Files.newInputStream(file); NativeImage image = NativeImage.read(in)) {
            picture = pixelate(image, w, h);
        } catch (IOException | RuntimeException e) {
            fail(player, Component.translatable("message.berksheepmod.paint.image_failed", e.getMessage()));
            return 0;
        }
        // Each packet carries its starting row, so the server can place the band. Only the last
        // band can be shorter; with h of 40 and bands of 16, bands start at rows 0, 16 and 32, and
        // the last holds 8 rows.
        for (int row = 0; row < h; row += PaintingImage.BAND) {
            int rows = Math.min(PaintingImage.BAND, h - row);
            int[] band = new int[rows * w];
            // The picture is row-major, so a band of full rows is one contiguous slice starting at
            // row * w.
            System.arraycopy(picture, row * w, band, 0, band.length);
            PaintNetwork.CHANNEL.sendToServer(new PaintingImage(painting.getId(), w, h, row,
                    PaintNetwork.squeeze(PaintNetwork.bytes(band))));
        }
        player.displayClientMessage(Component.translatable("message.berksheepmod.paint.image_done",
                file.getFileName().toString(), painting.wide(), painting.high(), w, h), false);
        return 1;
    }

    /**
     * The picture for a given name: the exact file name wins, otherwise a name that differs only
     * in case, with either a ".png" or a ".PNG" ending.
     */
    @Nullable
    private static Path find(String asked) {
        // Any case of a ".png" suffix is stripped, so "Cat.PNG" and "cat.png" both ask for the
        // base name.
        String want = asked.strip();
        if (want.toLowerCase(Locale.ROOT).endsWith(".png")) {
            want = want.substring(0, want.length() - 4);
        }
        Path exact = folder().resolve(want + ".png");
        if (Files.isRegularFile(exact)) {
            return exact;
        }
        // names() is sorted case-insensitively, so when several files differ only in case, the
        // first in that order wins after the exact match has failed.
        for (String name : names()) {
            if (name.equalsIgnoreCase(want)) {
                Path found = folder().resolve(name + ".png");
                if (Files.isRegularFile(found)) {
                    return found;
                }
                found = folder().resolve(name + ".PNG");
                if (Files.isRegularFile(found)) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The painting the player is looking at, up to 48 blocks away and not behind a block. */
    @Nullable
    private static WallPainting aimed(Minecraft mc, LocalPlayer player) {
        Vec3 eye = player.getEyePosition();
        // The ray first stops at the first block outline within reach, so a painting behind a wall
        // is not picked.
        Vec3 end = eye.add(player.getViewVector(1.0F).scale(PaintingImage.REACH));
        HitResult block = player.level().clip(new ClipContext(eye, end,
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        if (block.getType() != HitResult.Type.MISS) {
            end = block.getLocation();
        }
        // Pushing the end 0.1 past the block hit still reaches a painting hanging flush on that
        // block's face.
        end = end.add(player.getViewVector(1.0F).scale(0.1));
        AABB area = new AABB(eye, end).inflate(1.0);
        // The search box is the ray's box grown by one block, and the last argument caps the
        // distance at the clipped ray's squared length.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(player, eye, end, area,
                entity -> entity instanceof WallPainting, eye.distanceToSqr(end));
        Entity found = hit == null ? null : hit.getEntity();
        return found instanceof WallPainting painting ? painting : null;
    }

    /**
     * Downsample to the canvas resolution by averaging each canvas pixel's block of source
     * pixels, weighted by alpha so transparent neighbours darken nothing, and centre-cropped so
     * the picture fills the canvas rather than letterboxing it. Pixels with an average alpha
     * below 8 stay fully transparent.
     */
    static int[] pixelate(NativeImage image, int w, int h) {
        int sw = image.getWidth();
        int sh = image.getHeight();
        double cw = sw;
        double ch = sh;
        // Compares aspect ratios and crops the overlong side. For a 400x200 source and a 32x32
        // canvas, 2 > 1, so cw = 200*32/32 = 200 and x0 = (400-200)/2 = 100.
        if ((double) sw / sh > (double) w / h) {
            cw = (double) sh * w / h;
        } else {
            ch = (double) sw * h / w;
        }
        double x0 = (sw - cw) / 2.0;
        double y0 = (sh - ch) / 2.0;
        double sx = cw / w;
        double sy = ch / h;
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            int top = (int) Math.floor(y0 + y * sy);
            // The Math.max guarantees at least one source row per canvas row, even when the source
            // is smaller than the canvas.
            int bottom = Math.max(top + 1, (int) Math.floor(y0 + (y + 1) * sy));
            for (int x = 0; x < w; x++) {
                int left = (int) Math.floor(x0 + x * sx);
                // In the 400x200 example sx is 6.25, so canvas column 0 averages source columns
                // 100 to 105 (left 100, right floor(106.25) = 106).
                int right = Math.max(left + 1, (int) Math.floor(x0 + (x + 1) * sx));
                long a = 0;
                long r = 0;
                long g = 0;
                long b = 0;
                long n = 0;
                for (int py = top; py < Math.min(bottom, sh); py++) {
                    for (int px = left; px < Math.min(right, sw); px++) {
                        // The variable name matches the byte order used below: red is taken from
                        // the low byte and blue from bits 16 to 23.
                        int abgr = image.getPixelRGBA(px, py);
                        int pa = abgr >>> 24 & 0xFF;
                        a += pa;
                        // Colours are summed weighted by alpha and later divided by the alpha sum.
                        // An opaque red pixel beside a fully transparent one gives red 255*255/255
                        // = 255 and alpha round(255/2) = 128, so the colour is not darkened.
                        r += (abgr & 0xFF) * (long) pa;
                        g += (abgr >>> 8 & 0xFF) * (long) pa;
                        b += (abgr >>> 16 & 0xFF) * (long) pa;
                        n++;
                    }
                }
                // A block with no samples, or only fully transparent ones, is skipped and stays 0,
                // which is fully transparent.
                if (n == 0 || a == 0) {
                    continue;
                }
                int alpha = (int) Math.round((double) a / n);
                if (alpha < 8) {
                    continue;
                }
                // Repacks as alpha, red, green, blue from the high byte down, unlike the source
                // order read above.
                out[y * w + x] = (alpha << 24)
                        | ((int) (r / a) << 16) | ((int) (g / a) << 8) | (int) (b / a);
            }
        }
        return out;
    }

    /**
     * Copies the message before styling it red and sends it to chat (false), not above the hotbar.
     */
    private static void fail(LocalPlayer player, Component message) {
        player.displayClientMessage(message.copy().withStyle(ChatFormatting.RED), false);
    }
}
