// Stand-in for Mojang's brigadier StringArgumentType (as Minecraft 1.21.1 uses it): only what berksheepmod calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;

/** The greedy kind (the rest of the line, spaces included) and the single word. */
public class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) { this.greedy = greedy; }

    public static StringArgumentType greedyString() { return new StringArgumentType(true); }
    public static StringArgumentType word() { return new StringArgumentType(false); }
    public static String getString(CommandContext<?> context, String name) { return context.getArgument(name, String.class); }

    @Override public String parse(StringReader reader) {
        if (!greedy) return reader.readUnquotedString();
        String rest = reader.getRemaining();
        reader.setCursor(reader.getString().length());
        return rest;
    }
}
