// Stand-in for Mojang's brigadier SimpleCommandExceptionType (as Minecraft 1.21.1 uses it): only what berksheepmod calls.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class SimpleCommandExceptionType {
    private final Message message;

    public SimpleCommandExceptionType(Message message) { this.message = message; }
    public CommandSyntaxException create() { return new CommandSyntaxException(message); }
}
