// Stand-in for Minecraft's PackResources (1.21.1 API): only what berksheepmod calls.
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;
import javax.annotation.Nullable;

public interface PackResources extends AutoCloseable {
    @Nullable InputStream getRootResource(String... path) throws IOException;
    PackLocationInfo location();
    default String packId() { return location().id(); }
    @Override
    void close();
}
