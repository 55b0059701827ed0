// Stand-in for Minecraft's GameRenderer (1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

/** No shaders are ever loaded in the stand-in, so every shader getter gives none. */
public class GameRenderer {
    private static ShaderInstance positionColorShader;
    private static ShaderInstance positionTexColorShader;
    private static ShaderInstance particleShader;
    private static ShaderInstance rendertypeTranslucentShader;
    private static ShaderInstance rendertypeEntityTranslucentShader;
    private static ShaderInstance rendertypeLinesShader;
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    public static ShaderInstance getPositionColorShader() {
        return positionColorShader;
    }

    public static ShaderInstance getPositionTexColorShader() {
        return positionTexColorShader;
    }

    public static ShaderInstance getParticleShader() {
        return particleShader;
    }

    public static ShaderInstance getRendertypeTranslucentShader() {
        return rendertypeTranslucentShader;
    }

    public static ShaderInstance getRendertypeEntityTranslucentShader() {
        return rendertypeEntityTranslucentShader;
    }

    public static ShaderInstance getRendertypeLinesShader() {
        return rendertypeLinesShader;
    }
}
