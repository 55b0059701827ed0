// Stand-in for com.mojang.serialization.Codec (Minecraft 1.21.1 API): only what berksheepmod calls.
package com.mojang.serialization;

public interface Codec<T> {
}
