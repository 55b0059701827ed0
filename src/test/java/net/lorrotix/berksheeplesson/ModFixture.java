package net.lorrotix.berksheeplesson;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

/** The one start every test shares: the mod on the stand-in loader (client dist, with its integrated server). */
public final class ModFixture {
    private static StandInLoader loader;

    private ModFixture() {
    }

    public static synchronized StandInLoader loader() {
        if (loader == null) {
            try {
                StandInLoader started = new StandInLoader(Dist.CLIENT, Files.createTempDirectory("berksheepmod"), new PrintStream(OutputStream.nullOutputStream()));
                started.loadMods();
                started.startServer();
                loader = started;
            } catch (Exception e) {
                throw new IllegalStateException("the mod did not start", e);
            }
        }
        return loader;
    }
}
