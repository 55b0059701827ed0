// Stand-in for com.mojang.blaze3d.systems.RenderSystem (Minecraft 1.21.1 API): only what berksheepmod calls.
package com.mojang.blaze3d.systems;

public class RenderSystem {
}
