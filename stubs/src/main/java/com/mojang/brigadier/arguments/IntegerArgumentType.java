// Stand-in for Mojang's brigadier IntegerArgumentType (as Minecraft 1.21.1 uses it): only what berksheepmod calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class IntegerArgumentType implements ArgumentType<Integer> {
    private final int minimum, maximum;

    private IntegerArgumentType(int minimum, int maximum) { this.minimum = minimum; this.maximum = maximum; }

    public static IntegerArgumentType integer(int min, int max) { return new IntegerArgumentType(min, max); }
    public static int getInteger(CommandContext<?> context, String name) { return context.getArgument(name, int.class); }

    @Override public Integer parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        int v = reader.readInt();
        // This stub gives both bounds one "must be between" message, while brigadier throws
        // separate too-low and too-high errors ("must not be less than" or "more than").
        if (v < minimum || v > maximum) {
            reader.setCursor(start);
            throw CommandSyntaxException.error("Integer must be between " + minimum + " and " + maximum + ", found " + v, reader);
        }
        return v;
    }
}
