// Stand-in for Minecraft's PathPackResources (1.21.1 API): only what berksheepmod calls.
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.annotation.Nullable;
import net.minecraft.server.packs.repository.Pack;

public class PathPackResources implements PackResources {
    private final PackLocationInfo location;
    private final Path root;

    public PathPackResources(PackLocationInfo location, Path root) {
        this.location = location;
        this.root = root;
    }

    /**
     * The stream is opened at once, whereas the game returns a supplier that opens it later.
     */
    @Override
    @Nullable
    public InputStream getRootResource(String... path) throws IOException {
        Path file = root;
        for (String part : path) file = file.resolve(part);
        return Files.isRegularFile(file) ? Files.newInputStream(file) : null;
    }
    @Override
    public PackLocationInfo location() { return location; }
    @Override
    public void close() { }

    public static class PathResourcesSupplier implements Pack.ResourcesSupplier {
        private final Path content;

        public PathResourcesSupplier(Path content) { this.content = content; }

        @Override
        public PackResources openPrimary(PackLocationInfo location) { return new PathPackResources(location, content); }
    }
}
