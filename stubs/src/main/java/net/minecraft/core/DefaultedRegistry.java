// Stand-in for Minecraft's DefaultedRegistry (1.21.1 API): only what berksheepmod calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

/** A registry that answers unknown ids with its default entry (air, pig, empty). */
public interface DefaultedRegistry<T> extends Registry<T> {
    ResourceLocation getDefaultKey();
}
