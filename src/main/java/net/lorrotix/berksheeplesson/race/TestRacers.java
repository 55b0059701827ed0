/*
 * Finds non-player living entities whose custom name starts with "racer_" and turns the rest of
 * that name into a TeamPattern. inside() uses that test for every living entity within a race
 * region, so a region scan and a single-entity check give the same answer.
 */
package net.lorrotix.berksheeplesson.race;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;

public class TestRacers {

    public static final String PREFIX = "racer_";

    private TestRacers() {
    }

    @Nullable
    public static TeamPattern teamOf(Entity entity) {
        if (entity instanceof Player) return null;
        if (!(entity instanceof LivingEntity)) return null;
        if (!entity.hasCustomName() || entity.getCustomName() == null) return null;

        // The name is lowercased first, so the prefix test ignores case: "Racer_Red" passes and
        // "red" goes to TeamPattern.parse.
        String tag = entity.getCustomName().getString().toLowerCase();
        if (!tag.startsWith(PREFIX)) return null;

        return TeamPattern.parse(tag.substring(PREFIX.length()));
    }

    public static Map<UUID, TeamPattern> inside(ServerLevel level, RaceZones.Region region) {
        // Keying by UUID means an entity found by two overlapping search boxes is stored once, and
        // the map keeps the order entities were first found.
        Map<UUID, TeamPattern> found = new LinkedHashMap<>();
        for (BoundingBox part : region.searchBoxes()) {
            // BoundingBox corners are inclusive block coordinates, so the max side gets +1 to
            // cover the whole last block: a box from 0 to 2 becomes 0.0 to 3.0.
            AABB area = new AABB(
                    part.minX(),
                    part.minY(),
                    part.minZ(),
                    part.maxX() + 1.0,
                    part.maxY() + 1.0,
                    part.maxZ() + 1.0
            );
            for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, area)) {
                // The search boxes may reach past the region, so each entity's block position is
                // checked against the region itself.
                if (!region.isInside(entity.blockPosition())) continue;
                TeamPattern team = teamOf(entity);
                if (team != null) found.put(entity.getUUID(), team);
            }
        }
        return found;
    }
}
