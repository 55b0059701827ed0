// Stand-in for Mojang's brigadier StringArgumentType (as Minecraft 1.21.1 uses it): only what berksheepmod calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;

/** Only the greedy kind: the rest of the line, spaces included. */
public class StringArgumentType implements ArgumentType<String> {
    private StringArgumentType() {}

    public static StringArgumentType greedyString() { return new StringArgumentType(); }
    public static String getString(CommandContext<?> context, String name) { return context.getArgument(name, String.class); }

    @Override public String parse(StringReader reader) {
        String rest = reader.getRemaining();
        reader.setCursor(reader.getString().length());
        return rest;
    }
}
