// Stand-in for Minecraft's FormattedCharSink (1.21.1 API): only what berksheepmod calls.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {
    boolean accept(int position, Style style, int codePoint);
}
