// Stand-in for Minecraft's Sheets (1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.resources.model.Material;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.properties.WoodType;

public class Sheets {
    public static final ResourceLocation SHIELD_SHEET = ResourceLocation.withDefaultNamespace("textures/atlas/shield_patterns.png");
    public static final ResourceLocation SIGN_SHEET = ResourceLocation.withDefaultNamespace("textures/atlas/signs.png");
    /**
     * This map starts empty and is filled only through addWoodType, whereas Minecraft's is built
     * from every registered wood type when the class loads.
     */
    public static final Map<WoodType, Material> SIGN_MATERIALS = new HashMap<>();
    public static final Map<WoodType, Material> HANGING_SIGN_MATERIALS = new HashMap<>();

    public static void addWoodType(WoodType woodType) {
        ResourceLocation id = ResourceLocation.parse(woodType.name());
        SIGN_MATERIALS.put(woodType, new Material(SIGN_SHEET,
                ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "entity/signs/" + id.getPath())));
        HANGING_SIGN_MATERIALS.put(woodType, new Material(SIGN_SHEET,
                ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "entity/signs/hanging/" + id.getPath())));
    }
}
