// Stand-in for Minecraft's ArmorMaterial (1.21.1 API): only what berksheepmod calls (named by HumanoidArmorLayer's trim pass).
package net.minecraft.world.item;

public record ArmorMaterial() {
}
