// Stand-in for DataFixerUpper's K1 (Mojang's library, as Minecraft 1.21.1 uses it): only what berksheepmod calls.
package com.mojang.datafixers.kinds;

public interface K1 {
}
