/*
 * Tracks on the client which entity ids are held, and freezes their AzureLib animation clocks. set
 * keeps HELD and PaintHold's client state in step. stopClock runs each frame a held creature is
 * drawn: on its first call it records the clock, and on later calls it writes that reading back by
 * reflection together with the current tick. Reflected fields are looked up once and cached,
 * failures included, and any reflection trouble is logged only once. An entity leaving the level
 * is released, and unloading a client level clears all held state.
 */
package net.lorrotix.berksheeplesson.paint.client;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import mod.azure.azurelib.common.animation.AzAnimationTimer;
import mod.azure.azurelib.common.animation.AzAnimator;
import mod.azure.azurelib.common.animation.AzAnimatorAccessor;
import mod.azure.azurelib.common.util.client.RenderUtils;

import net.lorrotix.berksheeplesson.paint.PaintHold;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

import org.slf4j.Logger;

/** Which creatures are being carried, as the client has been told, and their stopped animation clocks. */
@EventBusSubscriber(modid = "berksheepmod", value = Dist.CLIENT)
public final class ClientHold {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Entity ids marked held by set; removing an id also drops its stopped clock time.
     */
    private static final Set<Integer> HELD = new HashSet<>();
    /** What a held entity's animation clock read when the hold began. */
    private static final Map<Integer, Double> STOPPED = new HashMap<>();

    private ClientHold() {
    }

    /**
     * Releasing an entity drops its stored time, so the next hold reads the clock afresh instead
     * of returning to an older reading.
     */
    public static void set(int entity, boolean held) {
        PaintHold.clientHeld(entity, held);
        if (held) {
            HELD.add(entity);
        } else {
            HELD.remove(entity);
            STOPPED.remove(entity);
        }
    }

    public static boolean isHeld(int entity) {
        return HELD.contains(entity);
    }

    /**
     * Keeps a carried creature's animation still by holding its AzureLib animation timer at the
     * time read when the hold began. The timer's fields are private, so they are reached by
     * reflection.
     */
    public static void stopClock(Entity entity) {
        AzAnimationTimer timer = timerOf(entity);
        if (timer == null) {
            return;
        }
        // Both fields must be found; if either is missing, the clock is left running.
        Field time = field("animTime");
        Field lastTick = field("lastGameTickTime");
        if (time == null || lastTick == null) {
            return;
        }
        try {
            Double at = STOPPED.get(entity.getId());
            if (at == null) {
                // First frame of the hold: remember where the clock stands.
                STOPPED.put(entity.getId(), timer.getAnimTime());
                // Nothing is written on this first frame; later frames restore the recorded value.
                return;
            }
            // For example, a hold that began when animTime read 42.5 writes 42.5 back on every
            // later frame until the entity is released.
            time.setDouble(timer, at);
            lastTick.setDouble(timer, RenderUtils.getCurrentTick());
        } catch (ReflectiveOperationException | RuntimeException why) {
            warnOnce(why);
        }
    }

    @Nullable
    private static AzAnimationTimer timerOf(Entity entity) {
        try {
            AzAnimator<?, ?> animator = AzAnimatorAccessor.getOrNull(entity);
            // An entity with no animator or no context gives null, and stopClock then does
            // nothing.
            if (animator == null || animator.context() == null) {
                return null;
            }
            return animator.context().timer();
        } catch (RuntimeException why) {
            return null;
        }
    }

    /**
     * Cache keyed by field name. A failed lookup is stored as null, which is why containsKey
     * rather than a null check decides a hit, so a missing field is not searched for again every
     * frame.
     */
    private static final Map<String, Field> FIELDS = new HashMap<>();
    /**
     * Shared by field lookup and clock writes, and never reset, not even on level unload, so at
     * most one warning is logged.
     */
    private static boolean warned;

    @Nullable
    private static Field field(String name) {
        if (FIELDS.containsKey(name)) {
            return FIELDS.get(name);
        }
        Field found = null;
        try {
            found = AzAnimationTimer.class.getDeclaredField(name);
            found.setAccessible(true);
        } catch (ReflectiveOperationException | RuntimeException why) {
            warnOnce(why);
        }
        FIELDS.put(name, found);
        return found;
    }

    private static void warnOnce(Throwable why) {
        if (warned) {
            return;
        }
        warned = true;
        LOGGER.warn("Animal paint cannot stop an AzureLib animation clock; held creatures will stand"
                + " still but keep breathing", why);
    }

    /**
     * Any client-side entity leaving its level is released, which also clears its stored time and
     * updates PaintHold.
     */
    @SubscribeEvent
    public static void onLeave(EntityLeaveLevelEvent event) {
        if (!event.getLevel().isClientSide()) {
            return;
        }
        set(event.getEntity().getId(), false);
    }

    /**
     * Entity ids belong to a level, so all held state is dropped rather than carried into the next
     * level.
     */
    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (!event.getLevel().isClientSide()) {
            return;
        }
        HELD.clear();
        STOPPED.clear();
        PaintHold.clientForgetAll();
    }
}
