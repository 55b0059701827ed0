// Stand-in for net.minecraft.advancements.AdvancementHolder (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.advancements;

public record AdvancementHolder() {
}
