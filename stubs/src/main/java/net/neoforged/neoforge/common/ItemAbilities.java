// Stand-in for net.neoforged.neoforge.common.ItemAbilities (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.common;

public class ItemAbilities {
    public static final ItemAbility AXE_STRIP = ItemAbility.get("axe_strip");
    public static final ItemAbility SHEARS_HARVEST = ItemAbility.get("shears_harvest");
}
