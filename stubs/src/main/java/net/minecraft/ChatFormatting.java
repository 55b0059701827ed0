// Stand-in for net.minecraft.ChatFormatting (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft;

public enum ChatFormatting {
    ;
}
