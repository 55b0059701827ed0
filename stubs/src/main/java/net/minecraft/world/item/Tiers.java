// Stand-in for Minecraft's Tiers (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.item;

public enum Tiers implements Tier {
    IRON(250);

    private final int uses;

    Tiers(int uses) { this.uses = uses; }

    @Override public int getUses() { return uses; }
}
