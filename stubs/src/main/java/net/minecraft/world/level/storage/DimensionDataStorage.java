// Stand-in for Minecraft's DimensionDataStorage (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

/** Named saved data of a dimension, kept in memory and read from / written to <name>.dat files. */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Path dataFolder;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T found = get(factory, name);
        if (found != null) return found;
        T made = factory.constructor().get();
        set(name, made);
        return made;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null && !cache.containsKey(name)) {
            data = read(factory, name);
            cache.put(name, data);
        }
        return (T) data;
    }

    private <T extends SavedData> T read(SavedData.Factory<T> factory, String name) {
        Path file = dataFile(name);
        if (!Files.exists(file)) return null;
        // A read failure throws here, where Minecraft logs it and returns null, so computeIfAbsent
        // would go on to build fresh data. The factory's type is also ignored, so no data fixing
        // runs on load.
        try {
            CompoundTag root = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
            return factory.deserializer().apply(root.getCompound("data"), registries);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException("Could not read saved data " + file, e);
        }
    }

    public void set(String name, SavedData data) { cache.put(name, data); }

    public void save() {
        cache.forEach((name, data) -> { if (data != null) data.save(dataFile(name), registries); });
    }

    private Path dataFile(String name) { return dataFolder.resolve(name + ".dat"); }
}
