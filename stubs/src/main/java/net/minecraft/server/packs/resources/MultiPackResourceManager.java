// Stand-in for Minecraft's MultiPackResourceManager (1.21.1 API): the data packs on the class path, as the server sees them.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;

/**
 * Every {@code <type dir>/<namespace>/<path>} file: first the vanilla pack the stand-in ships (under {@code vanilla/}
 * on the class path), then every class-path root's (the mods'), by id. Where several packs hold the same file, all
 * are kept in that order; the last wins, and tags add up.
 */
public class MultiPackResourceManager implements ResourceManager {
    private final Map<ResourceLocation, List<Resource>> files = new TreeMap<>();

    public MultiPackResourceManager(PackType type, ClassLoader classLoader) {
        try {
            for (String root : new String[] {"vanilla/" + type.getDirectory(), type.getDirectory()}) {
                Enumeration<URL> roots = classLoader.getResources(root);
                while (roots.hasMoreElements()) {
                    URL url = roots.nextElement();
                    add(url.toString(), dir(url.toURI()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Path dir(URI uri) throws IOException {
        if (!"jar".equals(uri.getScheme())) return Paths.get(uri);
        FileSystem fs;
        try {
            fs = FileSystems.newFileSystem(uri, Map.of());
        } catch (FileSystemAlreadyExistsException e) {
            fs = FileSystems.getFileSystem(uri);
        }
        return fs.provider().getPath(uri);
    }

    private void add(String packId, Path root) throws IOException {
        try (Stream<Path> walk = Files.walk(root)) {
            for (Path file : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
                String rel = root.relativize(file).toString().replace('\\', '/');
                int slash = rel.indexOf('/');
                if (slash < 0) continue;
                ResourceLocation id = ResourceLocation.tryParse(rel.substring(0, slash) + ":" + rel.substring(slash + 1));
                if (id != null) files.computeIfAbsent(id, k -> new ArrayList<>()).add(new Resource(packId, () -> Files.newInputStream(file)));
            }
        }
    }

    @Override
    public Optional<Resource> getResource(ResourceLocation location) {
        List<Resource> stack = files.get(location);
        return stack == null ? Optional.empty() : Optional.of(stack.get(stack.size() - 1));
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> out = new TreeMap<>();
        listResourceStacks(path, filter).forEach((id, stack) -> out.put(id, stack.get(stack.size() - 1)));
        return out;
    }

    /** Every file under a directory, with all the roots' copies of it (tags merge them). */
    public Map<ResourceLocation, List<Resource>> listResourceStacks(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, List<Resource>> out = new TreeMap<>();
        files.forEach((id, stack) -> {
            if (id.getPath().startsWith(path + "/") && filter.test(id)) out.put(id, stack);
        });
        return out;
    }
}
