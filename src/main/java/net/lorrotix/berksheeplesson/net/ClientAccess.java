package net.lorrotix.berksheeplesson.net;

import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;

/**
 * Client-only: loaded only when there is no running server, so a dedicated server never reaches it.
 */
public final class ClientAccess {

    private ClientAccess() {}

    /** The registries of the client's level. */
    public static RegistryAccess get() {
        return Minecraft.getInstance().level.registryAccess();
    }
}
