package net.lorrotix.berksheeplesson.block.client;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;

import javax.annotation.Nullable;

import net.neoforged.fml.ModList;

import org.slf4j.Logger;

/**
 * Whether a shader pack is on, asked of Oculus through the Iris API.
 *
 * <h2>Why reflection</h2>
 *
 * <p>The game runs without Oculus, and a hard import of {@code IrisApi} would
 * fail to load when it is not there.
 */
public final class ShaderPacks {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** {@code IrisApi.getInstance()}, once looked for. */
    @Nullable
    private static Object api;

    /** {@code IrisApi.isShaderPackInUse()}, once looked for. */
    @Nullable
    private static Method inUse;

    private static boolean looked;

    private ShaderPacks() {}

    /**
     * Whether a shader pack is on.
     *
     * <p>The API is looked up once; the question itself is asked on every call,
     * since a pack can be switched on or off at any time.
     */
    public static boolean inUse() {
        // find() runs at most once, because it sets looked before anything can fail.
        if (!looked) find();
        if (api == null || inUse == null) return false;

        try {
            // The reflective result is a boxed Boolean; the cast unboxes it.
            return (boolean) inUse.invoke(api);
        } catch (Throwable failure) {
            // Stop asking after a failure and assume no shader pack.
            LOGGER.warn("Asking Oculus whether a shader pack is on failed; mist assumes not", failure);
            // With api cleared, every later call returns false at the null check without invoking
            // again. Since looked stays true, the lookup is never retried.
            api = null;
            return false;
        }
    }

    private static void find() {
        looked = true;
        // When Oculus is absent, both fields stay null and inUse() always answers false.
        if (!ModList.get().isLoaded("oculus")) return;

        try {
            Class<?> type = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            // getInstance is static, so it is invoked with a null receiver.
            api = type.getMethod("getInstance").invoke(null);
            inUse = type.getMethod("isShaderPackInUse");
        } catch (Throwable failure) {
            LOGGER.warn("Oculus is loaded but its shader API was not found; mist ignores shader packs", failure);
            // Both fields are cleared so that a half-finished lookup cannot leave one of them set.
            api = null;
            inUse = null;
        }
    }
}
