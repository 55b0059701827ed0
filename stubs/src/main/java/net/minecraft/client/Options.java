// Stand-in for Minecraft's Options (1.21.1 API): only what berksheepmod calls.
package net.minecraft.client;

public class Options {
    public boolean hideGui;
    public final KeyMapping keyAttack = new KeyMapping("key.attack", com.mojang.blaze3d.platform.InputConstants.Type.MOUSE, 0, "key.categories.gameplay");
    public final KeyMapping keyUse = new KeyMapping("key.use", com.mojang.blaze3d.platform.InputConstants.Type.MOUSE, 1, "key.categories.gameplay");
    private final OptionInstance<GraphicsStatus> graphicsMode = new OptionInstance<>(GraphicsStatus.FANCY);
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12);
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public OptionInstance<GraphicsStatus> graphicsMode() {
        return graphicsMode;
    }

    /**
     * Unlike the game, the server's render distance never caps this stored value.
     */
    public int getEffectiveRenderDistance() {
        return renderDistance.get();
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType type) {
        cameraType = type;
    }
}
