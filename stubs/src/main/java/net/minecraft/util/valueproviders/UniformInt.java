// Stand-in for net.minecraft.util.valueproviders.UniformInt (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.util.valueproviders;

public class UniformInt {
}
