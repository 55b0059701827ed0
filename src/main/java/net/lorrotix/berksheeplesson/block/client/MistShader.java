/*
 * Keeps the mist meshes in step with client resources. When shaders are registered, it loads the
 * berksheepmod:mist shader for the BLOCK vertex format and passes it to MistMeshes. Once model
 * baking completes, it marks every mist section dirty so the section meshes are rebaked from the
 * new quads. Both handlers listen on the client side of the mod bus.
 */
package net.lorrotix.berksheeplesson.block.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

/**
 * Both events handled here are posted on the mod bus, which is why the annotation names that bus.
 */
@EventBusSubscriber(modid = "berksheepmod", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class MistShader {
    private MistShader() {
    }

    @SubscribeEvent
    public static void onRegisterShaders(RegisterShadersEvent event) throws IOException {
        // The callback passes the loaded instance to MistMeshes.setShader, which stores it and
        // marks every section for a rebuild.
        event.registerShader(
                new ShaderInstance(event.getResourceProvider(),
                        ResourceLocation.fromNamespaceAndPath("berksheepmod", "mist"),
                        DefaultVertexFormat.BLOCK),
                MistMeshes::setShader);
    }

    /**
     * The mist meshes hold quads from the previous models, so rebuild them all.
     */
    @SubscribeEvent
    public static void onModelsBaked(ModelEvent.BakingCompleted event) {
        MistMeshes.dirtyAll();
    }
}
