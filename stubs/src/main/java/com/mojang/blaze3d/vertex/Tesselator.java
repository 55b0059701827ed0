// Stand-in for com.mojang.blaze3d.vertex.Tesselator (Minecraft 1.21.1 API): only what berksheepmod calls.
package com.mojang.blaze3d.vertex;

public class Tesselator {
}
