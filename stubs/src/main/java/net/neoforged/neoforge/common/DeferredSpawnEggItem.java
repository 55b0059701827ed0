// Stand-in for net.neoforged.neoforge.common.DeferredSpawnEggItem (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.common;

import java.util.function.Supplier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;

/**
 * A spawn egg whose entity type is looked up late, once its register has fired. NeoForge's extends SpawnEggItem;
 * the stand-in has no SpawnEggItem yet, so this extends Item and keeps the colours and the type.
 */
public class DeferredSpawnEggItem extends Item {
    private final Supplier<? extends EntityType<? extends Mob>> typeSupplier;
    private final int backgroundColor;
    private final int highlightColor;

    public DeferredSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> type, int backgroundColor, int highlightColor, Item.Properties props) {
        super(props);
        this.typeSupplier = type;
        this.backgroundColor = backgroundColor;
        this.highlightColor = highlightColor;
    }
}
