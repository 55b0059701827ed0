// Stand-in for Minecraft's Util (1.21.1 API): only what berksheepmod calls.
package net.minecraft;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class Util {
    public static long getMillis() { return System.nanoTime() / 1_000_000L; }

    /** Caches the function's results by argument. */
    public static <T, R> Function<T, R> memoize(Function<T, R> f) {
        Map<T, R> cache = new ConcurrentHashMap<>();
        return t -> cache.computeIfAbsent(t, f);
    }

    public static OS getPlatform() {
        String name = System.getProperty("os.name", "").toLowerCase(java.util.Locale.ROOT);
        return name.contains("win") ? OS.WINDOWS : name.contains("mac") ? OS.OSX : name.contains("linux") || name.contains("unix") ? OS.LINUX : OS.UNKNOWN;
    }

    public enum OS {
        LINUX, SOLARIS, WINDOWS, OSX, UNKNOWN;

        /** Hands the file to the desktop's file browser; a headless stand-in has none, so nothing opens. */
        public void openFile(File file) {
            try {
                if (java.awt.Desktop.isDesktopSupported()) java.awt.Desktop.getDesktop().open(file);
            } catch (Exception | LinkageError ignored) {
                // no desktop to open it on
            }
        }
    }
}
