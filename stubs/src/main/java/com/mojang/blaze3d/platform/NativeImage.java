// Stand-in for com.mojang.blaze3d.platform.NativeImage (Minecraft 1.21.1 API): only what berksheepmod calls.
package com.mojang.blaze3d.platform;

public class NativeImage {
}
