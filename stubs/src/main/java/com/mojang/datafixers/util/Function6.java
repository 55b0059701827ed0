// Stand-in for DataFixerUpper's Function6 (Mojang's library, as Minecraft 1.21.1 uses it): only what berksheepmod calls.
package com.mojang.datafixers.util;

@FunctionalInterface
public interface Function6<T1, T2, T3, T4, T5, T6, R> {
    R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6);
}
