// Stand-in for Mojang's brigadier LiteralMessage (as Minecraft 1.21.1 uses it): only what berksheepmod calls.
package com.mojang.brigadier;

public class LiteralMessage implements Message {
    private final String text;

    public LiteralMessage(String text) { this.text = text; }
    @Override public String getString() { return text; }
    @Override public String toString() { return text; }
}
