package net.lorrotix.berksheeplesson.util;

import net.minecraft.world.item.DyeColor;

/**
 * Dye colours as tint components.
 */
public final class Colours
{
	private Colours() {}

	/** The dye's colour as red, green and blue in 0..1. */
	public static float[] dye(DyeColor dye)
	{
		int rgb = dye.getTextureDiffuseColor();
		return new float[] {
			((rgb >> 16) & 0xFF) / 255.0F,
			((rgb >> 8) & 0xFF) / 255.0F,
			(rgb & 0xFF) / 255.0F
		};
	}
}
