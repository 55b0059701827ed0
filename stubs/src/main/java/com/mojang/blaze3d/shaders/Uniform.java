// Stand-in for com.mojang.blaze3d.shaders.Uniform (Minecraft 1.21.1 API): only what berksheepmod calls.
package com.mojang.blaze3d.shaders;

public class Uniform {
}
