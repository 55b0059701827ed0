// Stand-in for com.mojang.serialization.MapCodec (Minecraft 1.21.1 API): only what berksheepmod calls.
package com.mojang.serialization;

public class MapCodec<T> {
}
