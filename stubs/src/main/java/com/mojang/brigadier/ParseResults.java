// Stand-in for Mojang's brigadier ParseResults (as Minecraft 1.21.1 uses it): only what berksheepmod calls.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** The outcome of parsing one input: the context to run, or why it could not be parsed. */
public class ParseResults<S> {
    private final CommandContext<S> context;
    private final StringReader reader;
    private final CommandSyntaxException exception;

    public ParseResults(CommandContext<S> context, StringReader reader, CommandSyntaxException exception) {
        this.context = context; this.reader = reader; this.exception = exception;
    }

    public CommandContext<S> getContext() { return context; }
    public CommandSyntaxException getException() { return exception; }
}
