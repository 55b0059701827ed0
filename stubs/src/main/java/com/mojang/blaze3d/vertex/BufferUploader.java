// Stand-in for Mojang's BufferUploader (Minecraft 1.21.1 API): only what berksheepmod calls.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    /** Nothing is drawn in the stand-in; the mesh is released as the real call does. */
    public static void drawWithShader(MeshData mesh) {
        mesh.close();
    }
}
