// Stand-in for Minecraft's PlayerAdvancements (1.21.1 API): only what berksheepmod calls.
package net.minecraft.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.server.level.ServerPlayer;

public class PlayerAdvancements {
    private final ServerPlayer player;
    private final Map<AdvancementHolder, Set<String>> done = new HashMap<>();

    public PlayerAdvancements(ServerPlayer player) { this.player = player; }

    /** Grants one criterion the advancement has; false when it has no such criterion or it was granted already. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        if (!advancement.value().criteria().contains(criterion)) return false;
        return done.computeIfAbsent(advancement, a -> new HashSet<>()).add(criterion);
    }
    // Stand-in: which criteria of an advancement this player has been awarded.
    public Set<String> awardedCriteria(AdvancementHolder advancement) { return done.getOrDefault(advancement, Set.of()); }
    // Stand-in: every criterion of the advancement has been awarded (AdvancementProgress.isDone in the game).
    public boolean isDone(AdvancementHolder advancement) { return awardedCriteria(advancement).containsAll(advancement.value().criteria()); }
}
