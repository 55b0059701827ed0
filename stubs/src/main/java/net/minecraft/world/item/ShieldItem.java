// Stand-in for Minecraft's ShieldItem (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.item;

public class ShieldItem extends Item {
    public ShieldItem(Properties properties) {
        super(properties);
    }
}
