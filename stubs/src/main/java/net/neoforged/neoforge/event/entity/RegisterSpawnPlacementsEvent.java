// Stand-in for net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.event.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterSpawnPlacementsEvent extends Event implements IModBusEvent {
    private final List<Placement<?>> placements = new ArrayList<>();

    public <T extends Entity> void register(EntityType<T> entityType, SpawnPlacementType placementType,
            Heightmap.Types heightmap, SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
        placements.add(new Placement<>(entityType, placementType, heightmap, predicate, operation));
    }

    /** Changes only the rule, keeping the placement type and heightmap already registered. */
    public <T extends Entity> void register(EntityType<T> entityType, SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
        register(entityType, null, null, predicate, operation);
    }

    /** What listeners registered, in order (the host applies them to SpawnPlacements). */
    public List<Placement<?>> getPlacements() {
        return Collections.unmodifiableList(placements);
    }

    public record Placement<T extends Entity>(EntityType<T> entityType, SpawnPlacementType placementType,
            Heightmap.Types heightmap, SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
    }

    public enum Operation {
        /** Either the old or the new rule allows the spawn. */
        OR,
        /** Both rules must allow it. */
        AND,
        /** The new rule replaces the old one. */
        REPLACE
    }
}
