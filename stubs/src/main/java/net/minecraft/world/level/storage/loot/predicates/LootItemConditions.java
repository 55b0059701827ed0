// Stand-in for Minecraft's LootItemConditions (1.21.1 API): the condition types loot files use.
package net.minecraft.world.level.storage.loot.predicates;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryCodecs;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

public final class LootItemConditions {
    /** The condition types by id; NeoForge adds its own (neoforge:loot_table_id). */
    public static final MappedRegistry<MapCodec<? extends LootItemCondition>> TYPES =
            new MappedRegistry<>(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("loot_condition_type")));
    private static final Codec<LootItemCondition> CONDITION = Codec.lazyInitialized(() -> LootItemCondition.DIRECT_CODEC);

    private LootItemConditions() {}

    /** Passes unless an explosion broke the block: then with chance 1/radius. */
    public record SurvivesExplosion() implements LootItemCondition {
        static final MapCodec<SurvivesExplosion> CODEC = MapCodec.unit(new SurvivesExplosion());
        public boolean test(LootContext c) {
            Float radius = c.getParamOrNull(LootContextParams.EXPLOSION_RADIUS);
            return radius == null || c.getRandom().nextFloat() <= 1.0F / radius;
        }
        public MapCodec<SurvivesExplosion> codec() { return CODEC; }
    }
    public record RandomChance(float chance) implements LootItemCondition {
        /**
         * Minecraft reads chance as a number provider, so it may be an object such as a uniform
         * range. This stub takes only a plain float and fails to decode anything else.
         */
        static final MapCodec<RandomChance> CODEC = Codec.FLOAT.fieldOf("chance").xmap(RandomChance::new, RandomChance::chance);
        public boolean test(LootContext c) { return c.getRandom().nextFloat() < chance; }
        public MapCodec<RandomChance> codec() { return CODEC; }
    }
    public record Inverted(LootItemCondition term) implements LootItemCondition {
        static final MapCodec<Inverted> CODEC = CONDITION.fieldOf("term").xmap(Inverted::new, Inverted::term);
        public boolean test(LootContext c) { return !term.test(c); }
        public MapCodec<Inverted> codec() { return CODEC; }
    }
    public record AnyOf(List<LootItemCondition> terms) implements LootItemCondition {
        static final MapCodec<AnyOf> CODEC = CONDITION.listOf().fieldOf("terms").xmap(AnyOf::new, AnyOf::terms);
        public boolean test(LootContext c) { return terms.stream().anyMatch(t -> t.test(c)); }
        public MapCodec<AnyOf> codec() { return CODEC; }
    }
    public record AllOf(List<LootItemCondition> terms) implements LootItemCondition {
        static final MapCodec<AllOf> CODEC = CONDITION.listOf().fieldOf("terms").xmap(AllOf::new, AllOf::terms);
        public boolean test(LootContext c) { return terms.stream().allMatch(t -> t.test(c)); }
        public MapCodec<AllOf> codec() { return CODEC; }
    }
    /** The killing blow came from a player (the entity's last damage). */
    public record KilledByPlayer() implements LootItemCondition {
        static final MapCodec<KilledByPlayer> CODEC = MapCodec.unit(new KilledByPlayer());
        public boolean test(LootContext c) { return c.getParamOrNull(LootContextParams.LAST_DAMAGE_PLAYER) != null; }
        public MapCodec<KilledByPlayer> codec() { return CODEC; }
    }
    /** The tool is one of the items (an id, a list or a #tag), when items are given. */
    public record MatchTool(Optional<HolderSet<Item>> items) implements LootItemCondition {
        /**
         * Of the item predicate this stub reads only items. Minecraft also checks count,
         * components and other fields, which this codec drops, so such a predicate matches more
         * tools here.
         */
        static final MapCodec<MatchTool> CODEC = RegistryCodecs.homogeneousList(Registries.ITEM).optionalFieldOf("items").codec().fieldOf("predicate")
                .xmap(MatchTool::new, MatchTool::items);
        public boolean test(LootContext c) {
            ItemStack tool = c.getParamOrNull(LootContextParams.TOOL);
            return tool != null && items.map(set -> set.contains(BuiltInRegistries.ITEM.wrapAsHolder(tool.getItem()))).orElse(true);
        }
        public MapCodec<MatchTool> codec() { return CODEC; }
    }
    /** The broken block is that block and its named properties have those values. */
    public record BlockStateProperty(Holder<Block> block, Map<String, String> properties) implements LootItemCondition {
        /**
         * Property values here must be strings, matched exactly. Minecraft also accepts a min/max
         * range object for a property, and that fails to decode in this stub.
         */
        static final MapCodec<BlockStateProperty> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                BuiltInRegistries.BLOCK.holderByNameCodec().fieldOf("block").forGetter(BlockStateProperty::block),
                Codec.unboundedMap(Codec.STRING, Codec.STRING).optionalFieldOf("properties", Map.of()).forGetter(BlockStateProperty::properties)
        ).apply(i, BlockStateProperty::new));
        public boolean test(LootContext c) {
            BlockState state = c.getParamOrNull(LootContextParams.BLOCK_STATE);
            if (state == null || !state.is(block.value())) return false;
            for (Map.Entry<String, String> e : properties.entrySet()) {
                Property<?> p = state.getProperties().stream().filter(x -> x.getName().equals(e.getKey())).findFirst().orElse(null);
                if (p == null || !e.getValue().equals(name(state, p))) return false;
            }
            return true;
        }
        private static <T extends Comparable<T>> String name(BlockState state, Property<T> p) { return p.getName(state.getValue(p)); }
        public MapCodec<BlockStateProperty> codec() { return CODEC; }
    }

    /**
     * The entity the loot names ("this", "attacker", "attacking_player") is there and matches the predicate; of the
     * predicate the stand-in reads the flag is_on_fire.
     */
    public record EntityProperties(String entity, Optional<Boolean> onFire) implements LootItemCondition {
        static final MapCodec<EntityProperties> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.STRING.fieldOf("entity").forGetter(EntityProperties::entity),
                Codec.BOOL.optionalFieldOf("is_on_fire").codec().optionalFieldOf("flags", Optional.empty()).codec()
                        .optionalFieldOf("predicate", Optional.empty()).forGetter(EntityProperties::onFire)
        ).apply(i, EntityProperties::new));
        public boolean test(LootContext c) {
            // Minecraft also accepts direct_attacker, which falls to null here. When no predicate
            // is given, Minecraft passes even without the entity, while this stub still fails when
            // the entity is missing.
            net.minecraft.world.entity.Entity e = switch (entity) {
                case "this" -> c.getParamOrNull(LootContextParams.THIS_ENTITY);
                case "attacker" -> c.getParamOrNull(LootContextParams.ATTACKING_ENTITY);
                case "attacking_player" -> c.getParamOrNull(LootContextParams.LAST_DAMAGE_PLAYER);
                default -> null;
            };
            return e != null && onFire.map(f -> e.isOnFire() == f).orElse(true);
        }
        public MapCodec<EntityProperties> codec() { return CODEC; }
    }

    static {
        Registry.register(TYPES, "survives_explosion", SurvivesExplosion.CODEC);
        Registry.register(TYPES, "entity_properties", EntityProperties.CODEC);
        Registry.register(TYPES, "random_chance", RandomChance.CODEC);
        Registry.register(TYPES, "inverted", Inverted.CODEC);
        Registry.register(TYPES, "any_of", AnyOf.CODEC);
        Registry.register(TYPES, "all_of", AllOf.CODEC);
        Registry.register(TYPES, "killed_by_player", KilledByPlayer.CODEC);
        Registry.register(TYPES, "match_tool", MatchTool.CODEC);
        Registry.register(TYPES, "block_state_property", BlockStateProperty.CODEC);
        Registry.register(TYPES, "neoforge:loot_table_id", net.neoforged.neoforge.common.loot.LootTableIdCondition.CODEC);
    }
}
