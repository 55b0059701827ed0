// Stand-in for Minecraft's ComponentUtils (1.21.1 API): only what berksheepmod calls.
package net.minecraft.network.chat;

import java.util.Collection;
import java.util.function.Function;

public class ComponentUtils {
    public static <T> Component formatList(Collection<? extends T> items, Function<T, Component> toComponent) {
        MutableComponent out = Component.empty();
        boolean first = true;
        for (T t : items) {
            if (!first) out.append(Component.literal(", ").withStyle(net.minecraft.ChatFormatting.GRAY));
            out.append(toComponent.apply(t));
            first = false;
        }
        return out;
    }
}
