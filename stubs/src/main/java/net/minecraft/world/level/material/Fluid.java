// Stand-in for Minecraft's Fluid (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.state.StateDefinition;

/**
 * The constructor builds states via createFluidStateDefinition and makes any one of them the
 * default.
 */
public abstract class Fluid {
    protected final StateDefinition<Fluid, FluidState> stateDefinition;
    private FluidState defaultFluidState;

    protected Fluid() {
        StateDefinition.Builder<Fluid, FluidState> builder = new StateDefinition.Builder<>(this);
        createFluidStateDefinition(builder);
        stateDefinition = builder.create(Fluid::defaultFluidState, FluidState::new);
        registerDefaultState(stateDefinition.any());
    }

    protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) {}
    protected final void registerDefaultState(FluidState state) { defaultFluidState = state; }
    public final FluidState defaultFluidState() { return defaultFluidState; }
    public boolean isSame(Fluid other) { return other == this; }
    public abstract boolean isSource(FluidState state);
    public abstract int getAmount(FluidState state);
    public abstract int getTickDelay(net.minecraft.world.level.LevelReader level);
}
