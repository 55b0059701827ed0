// Stand-in for Minecraft's InstrumentItem (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.item;

import net.minecraft.tags.TagKey;

public class InstrumentItem extends Item {
    private final TagKey<Instrument> instruments;

    public InstrumentItem(Properties properties, TagKey<Instrument> instruments) {
        super(properties);
        this.instruments = instruments;
    }
}
