// Stand-in for Minecraft's FlowingFluid (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** A fluid pair: the source and its flowing form, each knowing the other. */
public abstract class FlowingFluid extends Fluid {
    public static final BooleanProperty FALLING = BooleanProperty.create("falling");
    public static final IntegerProperty LEVEL = IntegerProperty.create("level", 1, 8);

    public abstract Fluid getFlowing();
    public abstract Fluid getSource();
    /**
     * The falling argument is ignored, because source states here have no FALLING property. In
     * Minecraft, source states carry FALLING and this method sets it.
     */
    public FluidState getSource(boolean falling) { return getSource().defaultFluidState(); }
    public FluidState getFlowing(int level, boolean falling) { return getFlowing().defaultFluidState().setValue(LEVEL, level).setValue(FALLING, falling); }
    @Override public boolean isSame(Fluid other) { return other == getSource() || other == getFlowing(); }

    /** The stand-in's water and lava: a source and a flowing form that know each other. */
    static final class Source extends FlowingFluid {
        final int tickDelay;
        Flowing flowing;
        Source(int tickDelay) { this.tickDelay = tickDelay; }
        /**
         * The level argument is ignored, so lava here waits 30 ticks in every dimension.
         * Minecraft's lava uses 10 in ultrawarm dimensions.
         */
        @Override public int getTickDelay(net.minecraft.world.level.LevelReader level) { return tickDelay; }
        @Override public Fluid getFlowing() { return flowing; }
        @Override public Fluid getSource() { return this; }
        @Override public boolean isSource(FluidState state) { return true; }
        @Override public int getAmount(FluidState state) { return 8; }
    }

    static final class Flowing extends FlowingFluid {
        final Source source;
        Flowing(Source source) { this.source = source; source.flowing = this; }
        @Override public int getTickDelay(net.minecraft.world.level.LevelReader level) { return source.tickDelay; }
        @Override protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) { builder.add(LEVEL, FALLING); }
        @Override public Fluid getFlowing() { return this; }
        @Override public Fluid getSource() { return source; }
        @Override public boolean isSource(FluidState state) { return false; }
        @Override public int getAmount(FluidState state) { return state.getValue(LEVEL); }
    }
}
