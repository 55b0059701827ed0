// Stand-in for Minecraft's StaticCache2D (1.21.1 API): only what berksheepmod calls.
package net.minecraft.util;

import java.util.function.Consumer;

/** Values for every (x, z) within range of a centre, made once up front. */
public class StaticCache2D<T> {
    private final int minX, minZ, size;
    private final Object[] cache;

    private StaticCache2D(int centerX, int centerZ, int range, Initializer<T> init) {
        this.minX = centerX - range; this.minZ = centerZ - range; this.size = 2 * range + 1;
        this.cache = new Object[size * size];
        for (int x = minX; x < minX + size; x++)
            for (int z = minZ; z < minZ + size; z++) cache[index(x, z)] = init.get(x, z);
    }

    public static <T> StaticCache2D<T> create(int centerX, int centerZ, int range, Initializer<T> init) {
        return new StaticCache2D<>(centerX, centerZ, range, init);
    }

    private int index(int x, int z) { return (x - minX) * size + (z - minZ); }
    public boolean contains(int x, int z) { return x >= minX && x < minX + size && z >= minZ && z < minZ + size; }
    @SuppressWarnings("unchecked")
    public T get(int x, int z) {
        if (!contains(x, z)) throw new IllegalArgumentException("Requested out of range value (" + x + "," + z + ") from " + this);
        return (T) cache[index(x, z)];
    }
    @SuppressWarnings("unchecked")
    public void forEach(Consumer<T> action) { for (Object o : cache) action.accept((T) o); }

    @FunctionalInterface
    public interface Initializer<T> {
        T get(int x, int z);
    }
}
