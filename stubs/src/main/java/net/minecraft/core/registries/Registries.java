// Stand-in for net.minecraft.core.registries.Registries (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.core.registries;

public class Registries {
}
