// Stand-in for Minecraft's UseAnim (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.item;

public enum UseAnim {
    NONE, EAT, DRINK, BLOCK, BOW, SPEAR, CROSSBOW, SPYGLASS, TOOT_HORN, BRUSH
}
