// Stand-in for Minecraft's CrossbowItem (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.item;

public class CrossbowItem extends Item {
    public CrossbowItem(Properties properties) {
        super(properties);
    }
}
