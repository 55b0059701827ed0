// Stand-in for Minecraft's BossHealthOverlay (1.21.1 API): the boss bars the client holds; drawing is a no-op.
package net.minecraft.client.gui.components;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class BossHealthOverlay {
    /** The bars the server has shown to this client, by id. */
    public final Map<UUID, LerpingBossEvent> events = new LinkedHashMap<>();
}
