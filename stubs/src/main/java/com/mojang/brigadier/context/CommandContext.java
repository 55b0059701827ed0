// Stand-in for Mojang's brigadier CommandContext (as Minecraft 1.21.1 uses it): only what berksheepmod calls.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import java.util.Map;

public class CommandContext<S> {
    /**
     * This stub maps only five primitives, while brigadier's table also covers byte, short and
     * char, so asking for those primitive classes fails here.
     */
    private static final Map<Class<?>, Class<?>> BOXED = Map.of(int.class, Integer.class, float.class, Float.class,
            double.class, Double.class, long.class, Long.class, boolean.class, Boolean.class);
    private final S source;
    private final String input;
    private final Map<String, Object> arguments;
    private final Command<S> command;

    public CommandContext(S source, String input, Map<String, Object> arguments, Command<S> command) {
        this.source = source; this.input = input; this.arguments = arguments; this.command = command;
    }

    public S getSource() { return source; }
    public Command<S> getCommand() { return command; }

    @SuppressWarnings("unchecked")
    public <V> V getArgument(String name, Class<V> clazz) {
        if (!arguments.containsKey(name)) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        Object v = arguments.get(name);
        Class<?> want = BOXED.getOrDefault(clazz, clazz);
        if (!want.isInstance(v)) throw new IllegalArgumentException("Argument '" + name + "' is defined as " + v.getClass().getSimpleName() + ", not " + clazz);
        return (V) v;
    }
}
