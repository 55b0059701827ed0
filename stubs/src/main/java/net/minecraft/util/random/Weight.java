// Stand-in for Minecraft's Weight (1.21.1 API): only what berksheepmod calls.
package net.minecraft.util.random;

public record Weight(int asInt) {
    public static Weight of(int weight) { return new Weight(weight); }
}
