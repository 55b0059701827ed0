// Stand-in for net.minecraft.util.valueproviders.IntProvider (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.util.valueproviders;

public class IntProvider {
}
