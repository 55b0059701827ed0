// Stand-in for Minecraft's SimpleCriterionTrigger (1.21.1 API): only what berksheepmod calls.
package net.minecraft.advancements.critereon;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import net.minecraft.server.level.ServerPlayer;

/** Hands each firing to the listeners (advancement criteria that watch this trigger); none listen until some subscribe. */
public abstract class SimpleCriterionTrigger {
    private final List<BiConsumer<ServerPlayer, Object[]>> listeners = new CopyOnWriteArrayList<>();

    public void addPlayerListener(BiConsumer<ServerPlayer, Object[]> listener) { listeners.add(listener); }
    public void removePlayerListener(BiConsumer<ServerPlayer, Object[]> listener) { listeners.remove(listener); }
    protected void fire(ServerPlayer player, Object... details) { for (BiConsumer<ServerPlayer, Object[]> l : listeners) l.accept(player, details); }
}
