// Stand-in for Minecraft's PackSource (1.21.1 API): only what berksheepmod calls.
package net.minecraft.server.packs.repository;

import net.minecraft.network.chat.Component;

public interface PackSource {
    /**
     * This is false here, whereas the game's DEFAULT source adds itself automatically.
     */
    PackSource DEFAULT = create(false);
    PackSource BUILT_IN = create(true);

    boolean shouldAddAutomatically();
    Component decorate(Component name);

    static PackSource create(boolean addAutomatically) {
        return new PackSource() {
            @Override
            public boolean shouldAddAutomatically() { return addAutomatically; }
            @Override
            public Component decorate(Component name) { return name; }
        };
    }
}
