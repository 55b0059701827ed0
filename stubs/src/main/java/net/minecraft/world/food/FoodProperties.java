// Stand-in for net.minecraft.world.food.FoodProperties (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.food;

public record FoodProperties() {
    public static class Builder {
    }
}
