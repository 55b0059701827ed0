// Stand-in for Minecraft's EntityGetter (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public interface EntityGetter {
    List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter);
    <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter);
    List<? extends Player> players();

    default List<Entity> getEntities(Entity except, AABB box) { return getEntities(except, box, e -> true); }
    default <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }
    boolean isUnobstructed(Entity entity, net.minecraft.world.phys.shapes.VoxelShape shape);
    default Player getNearestPlayer(double x, double y, double z, double range, boolean creativeOnly) {
        Player best = null;
        double bestDist = -1;
        for (Player p : players()) {
            // With creativeOnly true this keeps only creative players; the game's method with true
            // leaves creative players out. Spectators are skipped in both.
            if (p.isSpectator() || creativeOnly && !p.isCreative()) continue;
            double d = p.distanceToSqr(x, y, z);
            if ((range < 0 || d < range * range) && (bestDist == -1 || d < bestDist)) { bestDist = d; best = p; }
        }
        return best;
    }
    default List<Player> getNearbyPlayers(net.minecraft.world.entity.ai.targeting.TargetingConditions conditions, net.minecraft.world.entity.LivingEntity looker, AABB box) {
        List<Player> out = new ArrayList<>();
        for (Player p : players()) if (box.contains(p.getX(), p.getY(), p.getZ()) && conditions.test(looker, p)) out.add(p);
        return out;
    }
    default Player getPlayerByUUID(UUID id) {
        for (Player p : players()) if (id.equals(p.getUUID())) return p;
        return null;
    }
}
