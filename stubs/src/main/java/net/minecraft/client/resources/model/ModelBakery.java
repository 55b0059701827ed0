// Stand-in for Minecraft's ModelBakery (1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.Sheets;
import net.minecraft.resources.ResourceLocation;

public class ModelBakery {
    public static final Material SHIELD_BASE =
            new Material(Sheets.SHIELD_SHEET, ResourceLocation.withDefaultNamespace("entity/shield_base"));
    public static final Material NO_PATTERN_SHIELD =
            new Material(Sheets.SHIELD_SHEET, ResourceLocation.withDefaultNamespace("entity/shield_base_nopattern"));
}
