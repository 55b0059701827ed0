// Stand-in for DataFixerUpper's Applicative (Mojang's library, as Minecraft 1.21.1 uses it): only what berksheepmod calls.
package com.mojang.datafixers.kinds;

import java.util.List;
import java.util.function.Function;

/** Combines several boxed values into one; the products' apply methods go through here. */
public interface Applicative<F extends K1, Mu> {
    <R> App<F, R> lift(List<? extends App<F, ?>> parts, Function<Object[], R> combine);
}
