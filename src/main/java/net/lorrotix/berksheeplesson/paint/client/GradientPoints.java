package net.lorrotix.berksheeplesson.paint.client;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/**
 * The two reference points of a gradient being laid out across a painting: the painting it
 * belongs to, the start, the end and the finished {@code {x0,y0,x1,y1}} rectangle.
 */
public final class GradientPoints {
    /**
     * Clicks closer together than this count as a held button rather than a new click.
     */
    private static final long FRESH_MS = 300L;

    /**
     * -1 means no painting is being laid out. Any other value is the id of the target whose points
     * are held in start and end.
     */
    private static int entity = -1;
    @Nullable
    private static float[] start;
    @Nullable
    private static float[] end;
    private static long lastClick;

    private GradientPoints() {
    }

    /**
     * Is this click a fresh one rather than a held button's steady stream? Stamps the clock as
     * a side effect.
     */
    static boolean fresh() {
        long now = System.currentTimeMillis();
        // The clock is stamped on every call, not just fresh ones. A button held with repeats
        // under 300 ms apart therefore never turns fresh until it is released for longer than
        // that.
        boolean fresh = now - lastClick > FRESH_MS;
        lastClick = now;
        return fresh;
    }

    /**
     * Record this click against the gradient currently being laid out; the first click against
     * a painting starts it.
     *
     * @param u     the click's horizontal position on the canvas
     * @param v     the click's vertical position on the canvas
     * @param fresh whether this click is a new one; a held button's repeats must not move the
     *              endpoints
     * @return the finished {@code {x0,y0,x1,y1}} once both points are down, otherwise null
     */
    @Nullable
    static float[] click(Player player, int target, float u, float v, boolean fresh) {
        // A different target always discards both points, but only on a fresh click. Held repeats
        // that drift onto another painting change nothing.
        if (target != entity) {
            // Held repeats never place a point; only the first click of a press does.
            if (!fresh) {
                return null;
            }
            // A different painting starts a new line.
            entity = target;
            start = new float[]{u, v};
            end = null;
            player.displayClientMessage(Component.translatable("message.berksheepmod.paint.gradient_start"), true);
            return null;
        }
        if (start == null) {
            if (!fresh) {
                return null;
            }
            start = new float[]{u, v};
            player.displayClientMessage(Component.translatable("message.berksheepmod.paint.gradient_start"), true);
            return null;
        }
        if (end == null) {
            if (!fresh) {
                return null;
            }
            end = new float[]{u, v};
            player.displayClientMessage(Component.translatable("message.berksheepmod.paint.gradient_end"), true);
            return null;
        }
        // Once both points are down, every later click on the same painting returns the same
        // rectangle, held or fresh. Only clear() or a fresh click on another painting starts over.
        return new float[]{start[0], start[1], end[0], end[1]};
    }

    /**
     * Forget a half-laid line, and the painting it was on.
     */
    static void clear(Player player) {
        // With nothing recorded, no "cleared" message is shown.
        if (entity == -1 && start == null) {
            return;
        }
        entity = -1;
        start = null;
        end = null;
        // Shown above the hotbar, not in the chat.
        player.displayClientMessage(Component.translatable("message.berksheepmod.paint.gradient_cleared"), true);
    }
}
