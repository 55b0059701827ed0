// Stand-in for net.minecraft.commands.SharedSuggestionProvider (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.commands;

public interface SharedSuggestionProvider {
}
