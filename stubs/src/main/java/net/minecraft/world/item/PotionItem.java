// Stand-in for Minecraft's PotionItem (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.item;

public class PotionItem extends Item {
    public PotionItem(Properties properties) {
        super(properties);
    }
}
