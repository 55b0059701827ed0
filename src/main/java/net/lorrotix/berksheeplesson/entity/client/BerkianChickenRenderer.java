/*
 * Draws the Berkian chicken with BerkianChickenModel. It picks a texture from the entity's coat or
 * paint state, turns the entity's flap fields into the bob value, and halves babies.
 */
package net.lorrotix.berksheeplesson.entity.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Arrays;

import net.lorrotix.berksheeplesson.entity.BerkianChicken;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class BerkianChickenRenderer extends MobRenderer<BerkianChicken, BerkianChickenModel> {
	public static final ModelLayerLocation LAYER = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("berksheepmod", "berkian_chicken"), "main");
	/**
	 * Holds one texture per entry of BerkianChicken.COATS, in the same order. The coat "film" maps
	 * to the unsuffixed base texture, and every other coat maps to berkian_chicken_<coat>.png.
	 */
	private static final ResourceLocation[] SKINS = Arrays.stream(BerkianChicken.COATS)
			.map(coat -> ResourceLocation.fromNamespaceAndPath("berksheepmod", "textures/entity/berkian_chicken" + (coat.equals("film") ? "" : "_" + coat) + ".png"))
			.toArray(ResourceLocation[]::new);
	private static final ResourceLocation RAINBOW = ResourceLocation.fromNamespaceAndPath("berksheepmod", "textures/entity/berkian_chicken_rainbow.png");

	public BerkianChickenRenderer(EntityRendererProvider.Context pContext) {
		// 0.35f is the shadow radius.
		super(pContext, new BerkianChickenModel(pContext.bakeLayer(LAYER)), 0.35f);
	}

	@Override
	public ResourceLocation getTextureLocation(BerkianChicken pEntity) {
		// Paint overrides the coat. coat() indexes SKINS directly, so it must lie within COATS'
		// length.
		return pEntity.painted() ? RAINBOW : SKINS[pEntity.coat()];
	}

	@Override
	protected float getBob(BerkianChicken pLivingBase, float pPartialTicks) {
		// Both values are interpolated between the last and current tick for smooth motion. The
		// result runs from 0 up to twice the flap speed.
		float descent = Mth.lerp(pPartialTicks, pLivingBase.oFlap, pLivingBase.flap);
		float flaps = Mth.lerp(pPartialTicks, pLivingBase.oFlapSpeed, pLivingBase.flapSpeed);
		return (Mth.sin(descent) + 1.0F) * flaps;
	}

	@Override
	protected void scale(BerkianChicken pLivingEntity, PoseStack pPoseStack, float pPartialTickTime) {
		if (pLivingEntity.isBaby()) {
			pPoseStack.scale(0.5f, 0.5f, 0.5f);
		}
	}
}
