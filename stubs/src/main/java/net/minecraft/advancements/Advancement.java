// Stand-in for Minecraft's Advancement (1.21.1 API): only what berksheepmod calls.
package net.minecraft.advancements;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;

/** An advancement as loaded from data: its parent and the names of the criteria that complete it. */
public record Advancement(Optional<ResourceLocation> parent, Set<String> criteria) {
    /** A criterion's trigger: minecraft:impossible (granted by code alone) and minecraft:tick are the ones known here. */
    private static final Set<ResourceLocation> TRIGGERS = Set.of(ResourceLocation.withDefaultNamespace("impossible"), ResourceLocation.withDefaultNamespace("tick"));
    private static final Codec<ResourceLocation> TRIGGER = ResourceLocation.CODEC.validate(t -> TRIGGERS.contains(t)
            ? DataResult.success(t) : DataResult.error(() -> "No criterion trigger called " + t));
    private static final Codec<ResourceLocation> CRITERION = RecordCodecBuilder.create(i -> i.group(TRIGGER.fieldOf("trigger").forGetter(t -> t)).apply(i, t -> t));
    public static final Codec<Advancement> CODEC = RecordCodecBuilder.create(i -> i.group(
            ResourceLocation.CODEC.optionalFieldOf("parent").forGetter(Advancement::parent),
            Codec.unboundedMap(Codec.STRING, CRITERION).fieldOf("criteria").forGetter(a -> Map.of())
    ).apply(i, (parent, criteria) -> new Advancement(parent, Set.copyOf(criteria.keySet()))));
}
