// Stand-in for Minecraft's KeyMapping (1.21.1 API, with NeoForge's constructor): only what berksheepmod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.neoforged.neoforge.client.settings.IKeyConflictContext;

/** Keeps its key, whether it is held and how many presses wait to be consumed. */
public class KeyMapping {
    private final String name;
    private final String category;
    private final IKeyConflictContext conflictContext;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, IKeyConflictContext conflictContext, InputConstants.Type type, int keyCode,
            String category) {
        this.name = name;
        this.conflictContext = conflictContext;
        this.key = type.getOrCreate(keyCode);
        this.category = category;
    }

    /** A vanilla key of the game's own options, active in every context. */
    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this(name, net.neoforged.neoforge.client.settings.KeyConflictContext.UNIVERSAL, type, keyCode, category);
    }

    /** A press or release of this key, as the input handler reports it. */
    public void setDown(boolean down) {
        if (down && !isDown) clickCount++;
        isDown = down;
    }

    public boolean isDown() {
        return isDown;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }
}
