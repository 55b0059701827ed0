// Stand-in for net.neoforged.fml.config.IConfigSpec (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.fml.config;

import java.nio.file.Path;

/** A config layout; the host loads it from its file (or fills defaults) and can save it back. */
public interface IConfigSpec {
    boolean isEmpty();

    /** Reads the file if it exists, else writes the defaults to it; afterwards values read as loaded. */
    void load(Path file);

    /** The config is let go (a world's server configs when its server stops): values read their defaults again. */
    default void unload() { }
}
