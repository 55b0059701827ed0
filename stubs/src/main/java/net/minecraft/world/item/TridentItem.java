// Stand-in for Minecraft's TridentItem (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.item;

public class TridentItem extends Item {
    public TridentItem(Properties properties) {
        super(properties);
    }
}
