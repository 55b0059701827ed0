// Stand-in for DataFixerUpper's App (Mojang's library, as Minecraft 1.21.1 uses it): only what berksheepmod calls.
package com.mojang.datafixers.kinds;

public interface App<F extends K1, A> {
}
