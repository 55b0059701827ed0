// Stand-in for Minecraft's PalettedContainer (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;

/** 4096 values of a 16x16x16 cube, with a default for cells never set (no palette compression here). */
public class PalettedContainer<T> {
    private final Object[] data = new Object[4096];
    private final T fallback;

    public PalettedContainer(T fallback) { this.fallback = fallback; }

    private static int index(int x, int y, int z) { return (y & 15) << 8 | (z & 15) << 4 | x & 15; }

    @SuppressWarnings("unchecked")
    public T get(int x, int y, int z) { Object v = data[index(x, y, z)]; return v == null ? fallback : (T) v; }
    public T getAndSet(int x, int y, int z, T value) { T old = get(x, y, z); data[index(x, y, z)] = value == fallback ? null : value; return old; }
    @SuppressWarnings("unchecked")
    public boolean maybeHas(Predicate<T> test) {
        boolean sawDefault = false;
        for (Object v : data) {
            if (v == null) sawDefault = true;
            else if (test.test((T) v)) return true;
        }
        return sawDefault && test.test(fallback);
    }
}
