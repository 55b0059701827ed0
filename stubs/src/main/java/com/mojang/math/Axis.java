// Stand-in for com.mojang.math.Axis (Minecraft 1.21.1 API): only what berksheepmod calls.
package com.mojang.math;

public interface Axis {
}
