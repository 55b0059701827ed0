// Stand-in for Minecraft's ItemParticleOption (1.21.1 API): only what berksheepmod calls.
package net.minecraft.core.particles;

import net.minecraft.world.item.ItemStack;

public class ItemParticleOption implements ParticleOptions {
    private final ParticleType<ItemParticleOption> type;
    private final ItemStack item;

    /**
     * The game's constructor throws IllegalArgumentException for an empty stack, but this one
     * accepts it.
     */
    public ItemParticleOption(ParticleType<ItemParticleOption> type, ItemStack item) { this.type = type; this.item = item; }

    public ItemStack getItem() { return item; }
    @Override public ParticleType<ItemParticleOption> getType() { return type; }
}
