// Stand-in for Mojang's brigadier FloatArgumentType (as Minecraft 1.21.1 uses it): only what berksheepmod calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class FloatArgumentType implements ArgumentType<Float> {
    private final float minimum, maximum;

    private FloatArgumentType(float minimum, float maximum) { this.minimum = minimum; this.maximum = maximum; }

    public static FloatArgumentType floatArg(float min, float max) { return new FloatArgumentType(min, max); }
    public static float getFloat(CommandContext<?> context, String name) { return context.getArgument(name, Float.class); }

    @Override public Float parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        float v = reader.readFloat();
        // This stub gives both bounds one "must be between" message, while brigadier throws
        // separate too-low and too-high errors ("must not be less than" or "more than").
        if (v < minimum || v > maximum) {
            reader.setCursor(start);
            throw CommandSyntaxException.error("Float must be between " + minimum + " and " + maximum + ", found " + v, reader);
        }
        return v;
    }
}
