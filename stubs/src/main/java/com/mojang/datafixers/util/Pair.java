// Stand-in for com.mojang.datafixers.util.Pair (Minecraft 1.21.1 API): only what berksheepmod calls.
package com.mojang.datafixers.util;

public class Pair<T, U> {
}
