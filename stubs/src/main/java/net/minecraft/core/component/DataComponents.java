// Stand-in for net.minecraft.core.component.DataComponents (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.core.component;

public class DataComponents {
}
