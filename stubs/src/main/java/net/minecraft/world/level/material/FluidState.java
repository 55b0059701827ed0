// Stand-in for Minecraft's FluidState (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.material;

import java.util.Map;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.StateHolder;
import net.minecraft.world.level.block.state.properties.Property;

public final class FluidState extends StateHolder<Fluid, FluidState> {
    public FluidState(Fluid owner, Map<Property<?>, Comparable<?>> values) { super(owner, values); }

    public Fluid getType() { return owner; }
    public boolean isEmpty() { return owner == Fluids.EMPTY; }
    public boolean isSource() { return owner.isSource(this); }
    public int getAmount() { return owner.getAmount(this); }
    public float getOwnHeight() { return getAmount() / 9.0F; }
    /** The block this fluid stands in when nothing else is there. */
    public net.minecraft.world.level.block.state.BlockState createLegacyBlock() {
        if (owner.isSame(Fluids.WATER)) return net.minecraft.world.level.block.Blocks.WATER.defaultBlockState();
        if (owner.isSame(Fluids.LAVA)) return net.minecraft.world.level.block.Blocks.LAVA.defaultBlockState();
        return net.minecraft.world.level.block.Blocks.AIR.defaultBlockState();
    }
    public boolean is(Fluid fluid) { return owner == fluid; }
    /** The fluid's tags, as the data packs bound them. */
    public boolean is(TagKey<Fluid> tag) { return net.minecraft.core.registries.BuiltInRegistries.FLUID.wrapAsHolder(owner).is(tag); }
}
