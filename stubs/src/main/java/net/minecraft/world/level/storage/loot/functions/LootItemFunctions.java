// Stand-in for Minecraft's LootItemFunctions (1.21.1 API): the function types loot files use.
package net.minecraft.world.level.storage.loot.functions;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public final class LootItemFunctions {
    public static final MappedRegistry<MapCodec<? extends LootItemFunction>> TYPES =
            new MappedRegistry<>(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("loot_function_type")));
    private static final MapCodec<List<LootItemCondition>> CONDITIONS = LootItemCondition.DIRECT_CODEC.listOf().optionalFieldOf("conditions", List.of());

    private LootItemFunctions() {}

    /** Sets (or adds to) the count, when its conditions pass. */
    public record SetItemCount(List<LootItemCondition> conditions, NumberProvider count, boolean add) implements LootItemFunction {
        static final MapCodec<SetItemCount> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                CONDITIONS.forGetter(SetItemCount::conditions),
                NumberProvider.CODEC.fieldOf("count").forGetter(SetItemCount::count),
                Codec.BOOL.optionalFieldOf("add", false).forGetter(SetItemCount::add)
        ).apply(i, SetItemCount::new));
        public ItemStack apply(ItemStack stack, LootContext c) {
            if (!conditions.stream().allMatch(t -> t.test(c))) return stack;
            stack.setCount(Math.max(0, (add ? stack.getCount() : 0) + count.getInt(c)));
            return stack;
        }
        public MapCodec<SetItemCount> codec() { return CODEC; }
    }
    /** After an explosion each item of the stack survives with chance 1/radius. */
    public record ApplyExplosionDecay(List<LootItemCondition> conditions) implements LootItemFunction {
        static final MapCodec<ApplyExplosionDecay> CODEC = CONDITIONS.xmap(ApplyExplosionDecay::new, ApplyExplosionDecay::conditions);
        public ItemStack apply(ItemStack stack, LootContext c) {
            Float radius = c.getParamOrNull(LootContextParams.EXPLOSION_RADIUS);
            if (radius == null || !conditions.stream().allMatch(t -> t.test(c))) return stack;
            int kept = 0;
            for (int n = 0; n < stack.getCount(); n++) if (c.getRandom().nextFloat() <= 1.0F / radius) kept++;
            stack.setCount(kept);
            return stack;
        }
        public MapCodec<ApplyExplosionDecay> codec() { return CODEC; }
    }

    /** Copies the included components (all when none are listed) from the broken block's entity onto the stack. */
    public record CopyComponents(List<LootItemCondition> conditions, String source, Optional<List<DataComponentType<?>>> include) implements LootItemFunction {
        /**
         * Minecraft accepts only block_entity as the source and also honours an exclude list. This
         * stub reads source without checking or using it and drops exclude, so excluded components
         * are still copied.
         */
        static final MapCodec<CopyComponents> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                CONDITIONS.forGetter(CopyComponents::conditions),
                Codec.STRING.fieldOf("source").forGetter(CopyComponents::source),
                BuiltInRegistries.DATA_COMPONENT_TYPE.byNameCodec().listOf().optionalFieldOf("include").forGetter(CopyComponents::include)
        ).apply(i, CopyComponents::new));
        public ItemStack apply(ItemStack stack, LootContext c) {
            BlockEntity entity = c.getParamOrNull(LootContextParams.BLOCK_ENTITY);
            if (entity == null || !conditions.stream().allMatch(t -> t.test(c))) return stack;
            DataComponentMap from = entity.collectComponents();
            for (DataComponentType<?> type : include.map(List::copyOf).orElseGet(() -> List.copyOf(from.keySet()))) copy(stack, from, type);
            return stack;
        }
        private static <T> void copy(ItemStack stack, DataComponentMap from, DataComponentType<T> type) {
            T value = from.get(type);
            if (value != null) stack.set(type, value);
        }
        public MapCodec<CopyComponents> codec() { return CODEC; }
    }

    /** Turns the stack into what smelting it in a furnace gives, at the same count (unchanged when nothing smelts it). */
    public record FurnaceSmelt(List<LootItemCondition> conditions) implements LootItemFunction {
        static final MapCodec<FurnaceSmelt> CODEC = CONDITIONS.xmap(FurnaceSmelt::new, FurnaceSmelt::conditions);
        public ItemStack apply(ItemStack stack, LootContext c) {
            if (stack.isEmpty() || !conditions.stream().allMatch(t -> t.test(c))) return stack;
            var recipe = c.getLevel().getServer().getRecipeManager().getRecipeFor(net.minecraft.world.item.crafting.RecipeType.SMELTING,
                    new net.minecraft.world.item.crafting.SingleRecipeInput(stack), c.getLevel());
            if (recipe.isEmpty()) return stack;
            ItemStack smelted = recipe.get().value().getResultItem(c.getLevel().registryAccess());
            return smelted.isEmpty() ? stack : smelted.copyWithCount(stack.getCount());
        }
        public MapCodec<FurnaceSmelt> codec() { return CODEC; }
    }

    static {
        // Only four function types decode in this stub. Minecraft registers many more, such as
        // set_components and apply_bonus, so loot files using them fail to decode here.
        Registry.register(TYPES, "set_count", SetItemCount.CODEC);
        Registry.register(TYPES, "furnace_smelt", FurnaceSmelt.CODEC);
        Registry.register(TYPES, "explosion_decay", ApplyExplosionDecay.CODEC);
        Registry.register(TYPES, "copy_components", CopyComponents.CODEC);
    }
}
