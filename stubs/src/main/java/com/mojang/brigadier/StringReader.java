// Stand-in for Mojang's brigadier StringReader (as Minecraft 1.21.1 uses it): only what berksheepmod calls.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) { this.string = string; }
    public StringReader(StringReader other) { this.string = other.string; this.cursor = other.cursor; }

    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public String getRemaining() { return string.substring(cursor); }
    public boolean canRead(int length) { return cursor + length <= string.length(); }
    public boolean canRead() { return canRead(1); }
    public char peek() { return string.charAt(cursor); }
    public char read() { return string.charAt(cursor++); }
    public void skip() { cursor++; }

    /** Letters, digits and _-.+ up to the next other character. */
    public String readUnquotedString() {
        // Any Unicode letter or digit is accepted here; the real reader allows only ASCII ones
        // besides _-.+
        int start = cursor;
        while (canRead() && (Character.isLetterOrDigit(peek()) || "_-.+".indexOf(peek()) >= 0)) skip();
        return string.substring(start, cursor);
    }
    private String readNumber() {
        int start = cursor;
        while (canRead() && (Character.isDigit(peek()) || peek() == '.' || peek() == '-')) skip();
        return string.substring(start, cursor);
    }
    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        String n = readNumber();
        try { return Integer.parseInt(n); }
        catch (NumberFormatException e) { cursor = start; throw CommandSyntaxException.error("Invalid integer '" + n + "'", this); }
    }
    public float readFloat() throws CommandSyntaxException {
        int start = cursor;
        String n = readNumber();
        try { return Float.parseFloat(n); }
        catch (NumberFormatException e) { cursor = start; throw CommandSyntaxException.error("Invalid float '" + n + "'", this); }
    }
}
