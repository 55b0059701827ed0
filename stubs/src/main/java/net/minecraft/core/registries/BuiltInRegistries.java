// Stand-in for net.minecraft.core.registries.BuiltInRegistries (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.core.registries;

public class BuiltInRegistries {
}
