// Stand-in for Minecraft's ItemTags (1.21.1 API): only what berksheepmod calls.
package net.minecraft.tags;

import net.minecraft.world.item.Item;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

/**
 * Only two item tags here; the game declares many more.
 */
public final class ItemTags {
    public static final TagKey<Item> BANNERS = create("banners");
    public static final TagKey<Item> DYEABLE = create("dyeable");

    private ItemTags() {}
    private static TagKey<Item> create(String name) { return TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace(name)); }
}
