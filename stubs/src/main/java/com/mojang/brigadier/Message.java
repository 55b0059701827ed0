// Stand-in for Mojang's brigadier Message (as Minecraft 1.21.1 uses it): only what berksheepmod calls.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
