// Stand-in for com.mojang.blaze3d.vertex.ByteBufferBuilder (Minecraft 1.21.1 API): only what berksheepmod calls.
package com.mojang.blaze3d.vertex;

public class ByteBufferBuilder {
}
