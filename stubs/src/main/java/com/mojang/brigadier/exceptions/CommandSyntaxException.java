// Stand-in for Mojang's brigadier CommandSyntaxException (as Minecraft 1.21.1 uses it): only what berksheepmod calls.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.Message;
import com.mojang.brigadier.StringReader;

public class CommandSyntaxException extends Exception {
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(Message message) { this(message, null, -1); }
    public CommandSyntaxException(Message message, String input, int cursor) {
        super(message.getString(), null, false, false);
        this.message = message; this.input = input; this.cursor = cursor;
    }

    public static CommandSyntaxException error(String text, StringReader reader) {
        return new CommandSyntaxException(new LiteralMessage(text), reader.getString(), reader.getCursor());
    }

    public int getCursor() { return cursor; }
    @Override public String getMessage() {
        String m = message.getString();
        // The real exception shows only the last ten characters before the cursor, prefixed by an
        // ellipsis.
        return input == null || cursor < 0 ? m : m + " at position " + cursor + ": " + input.substring(0, Math.min(cursor, input.length())) + "<--[HERE]";
    }
}
