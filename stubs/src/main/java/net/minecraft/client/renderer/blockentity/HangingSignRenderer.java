// Stand-in for Minecraft's HangingSignRenderer (1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider.Context;

public class HangingSignRenderer extends SignRenderer {
    public HangingSignRenderer(Context context) {
        super(context);
    }
}
