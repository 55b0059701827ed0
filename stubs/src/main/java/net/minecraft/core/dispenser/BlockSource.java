// Stand-in for net.minecraft.core.dispenser.BlockSource (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.core.dispenser;

public record BlockSource() {
}
