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

    public boolean award(AdvancementHolder advancement, String criterion) {
        return done.computeIfAbsent(advancement, a -> new HashSet<>()).add(criterion);
    }
    // Stand-in: which criteria of an advancement this player has been awarded.
    public Set<String> awardedCriteria(AdvancementHolder advancement) { return done.getOrDefault(advancement, Set.of()); }
}
