// Stand-in for Mojang's authlib GameProfile (as Minecraft 1.21.1 uses it): only what berksheepmod calls.
package com.mojang.authlib;

import java.util.Objects;
import java.util.UUID;

public class GameProfile {
    private final UUID id;
    private final String name;

    public GameProfile(UUID id, String name) {
        this.id = Objects.requireNonNull(id, "Profile ID must not be null");
        this.name = Objects.requireNonNull(name, "Profile name must not be null");
    }

    public UUID getId() { return id; }
    public String getName() { return name; }
    @Override public boolean equals(Object o) { return o instanceof GameProfile g && g.id.equals(id) && g.name.equals(name); }
    @Override public int hashCode() { return 31 * id.hashCode() + name.hashCode(); }
    /**
     * Only the id and name are printed here, while authlib's toString also lists the profile's
     * properties.
     */
    @Override public String toString() { return "GameProfile{id=" + id + ", name=" + name + "}"; }
}
