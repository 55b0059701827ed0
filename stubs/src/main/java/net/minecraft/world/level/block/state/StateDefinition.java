// Stand-in for net.minecraft.world.level.block.state.StateDefinition (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.block.state;

public class StateDefinition {
    public static class Builder<T, U> {
    }
}
