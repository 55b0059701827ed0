// Stand-in for Minecraft's RepositorySource (1.21.1 API): only what berksheepmod calls.
package net.minecraft.server.packs.repository;

import java.util.function.Consumer;

@FunctionalInterface
public interface RepositorySource {
    void loadPacks(Consumer<Pack> onLoad);
}
