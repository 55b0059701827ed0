// Stand-in for Minecraft's LootPoolEntryContainer (1.21.1 API): the entry kinds loot files use.
package net.minecraft.world.level.storage.loot.entries;

import com.mojang.datafixers.Products;
import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/**
 * One entry of a pool: {"type": item | tag | loot_table | empty, "weight", "quality", "conditions", "functions"}.
 * When its conditions pass it offers one or more choices (LootPoolEntry) to the pool's weighted pick.
 */
public abstract class LootPoolEntryContainer {
    public static final MappedRegistry<MapCodec<? extends LootPoolEntryContainer>> TYPES =
            new MappedRegistry<>(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("loot_pool_entry_type")));
    public static final Codec<LootPoolEntryContainer> CODEC = Codec.lazyInitialized(() -> TYPES.byNameCodec().dispatch(LootPoolEntryContainer::codec, c -> c));

    protected final int weight, quality;
    protected final List<LootItemCondition> conditions;
    protected final List<LootItemFunction> functions;

    protected LootPoolEntryContainer(int weight, int quality, List<LootItemCondition> conditions, List<LootItemFunction> functions) {
        this.weight = weight;
        this.quality = quality;
        this.conditions = conditions;
        this.functions = functions;
    }

    protected static <E extends LootPoolEntryContainer> Products.P4<RecordCodecBuilder.Mu<E>, Integer, Integer, List<LootItemCondition>, List<LootItemFunction>> singletonFields(RecordCodecBuilder.Instance<E> i) {
        return i.group(Codec.INT.optionalFieldOf("weight", 1).forGetter(e -> e.weight), Codec.INT.optionalFieldOf("quality", 0).forGetter(e -> e.quality),
                LootItemCondition.DIRECT_CODEC.listOf().optionalFieldOf("conditions", List.of()).forGetter(e -> e.conditions),
                LootItemFunction.DIRECT_CODEC.listOf().optionalFieldOf("functions", List.of()).forGetter(e -> e.functions));
    }

    public abstract MapCodec<? extends LootPoolEntryContainer> codec();

    /** The stacks this entry gives when picked, before its functions. */
    protected abstract void createItemStack(Consumer<ItemStack> output, LootContext context);

    /** Offers this entry's choices when its conditions pass. */
    public boolean expand(LootContext context, Consumer<LootPoolEntry> output) {
        if (!conditions.stream().allMatch(c -> c.test(context))) return false;
        output.accept(choice(this::createItemStack));
        return true;
    }

    protected LootPoolEntry choice(java.util.function.BiConsumer<Consumer<ItemStack>, LootContext> create) {
        return new LootPoolEntry() {
            public int getWeight(float luck) { return Math.max(0, (int) Math.floor(weight + quality * luck)); }
            public void createItemStack(Consumer<ItemStack> output, LootContext context) {
                create.accept(stack -> {
                    for (LootItemFunction f : functions) stack = f.apply(stack, context);
                    if (!stack.isEmpty()) output.accept(stack);
                }, context);
            }
        };
    }

    /** One choice of a pool's pick. */
    public interface LootPoolEntry {
        int getWeight(float luck);
        void createItemStack(Consumer<ItemStack> output, LootContext context);
    }

    /** minecraft:item: one of the named item. */
    public static final class LootItem extends LootPoolEntryContainer {
        static final MapCodec<LootItem> CODEC = RecordCodecBuilder.mapCodec(i -> singletonFields(i)
                .and(BuiltInRegistries.ITEM.holderByNameCodec().fieldOf("name").forGetter(e -> e.item)).apply(i, LootItem::new));
        private final Holder<Item> item;
        LootItem(int w, int q, List<LootItemCondition> c, List<LootItemFunction> f, Holder<Item> item) { super(w, q, c, f); this.item = item; }
        protected void createItemStack(Consumer<ItemStack> output, LootContext context) { output.accept(new ItemStack(item.value())); }
        public MapCodec<LootItem> codec() { return CODEC; }
    }

    /** minecraft:tag: every item of the tag, or (expand) one choice per item. */
    public static final class TagEntry extends LootPoolEntryContainer {
        static final MapCodec<TagEntry> CODEC = RecordCodecBuilder.mapCodec(i -> singletonFields(i)
                .and(TagKey.codec(Registries.ITEM).fieldOf("name").forGetter(e -> e.tag))
                .and(Codec.BOOL.fieldOf("expand").forGetter(e -> e.expand)).apply(i, TagEntry::new));
        private final TagKey<Item> tag;
        private final boolean expand;
        TagEntry(int w, int q, List<LootItemCondition> c, List<LootItemFunction> f, TagKey<Item> tag, boolean expand) { super(w, q, c, f); this.tag = tag; this.expand = expand; }
        private Iterable<Holder<Item>> items() { return BuiltInRegistries.ITEM.getOrCreateTag(tag); }
        protected void createItemStack(Consumer<ItemStack> output, LootContext context) { for (Holder<Item> h : items()) output.accept(new ItemStack(h.value())); }
        @Override public boolean expand(LootContext context, Consumer<LootPoolEntry> output) {
            if (!this.expand) return super.expand(context, output);
            if (!conditions.stream().allMatch(c -> c.test(context))) return false;
            for (Holder<Item> h : items()) output.accept(choice((out, ctx) -> out.accept(new ItemStack(h.value()))));
            return true;
        }
        public MapCodec<TagEntry> codec() { return CODEC; }
    }

    /** minecraft:loot_table: rolls another table, named or written inline. */
    public static final class NestedLootTable extends LootPoolEntryContainer {
        static final MapCodec<NestedLootTable> CODEC = RecordCodecBuilder.mapCodec(i -> singletonFields(i)
                .and(Codec.either(ResourceKey.codec(Registries.LOOT_TABLE), LootTable.DIRECT_CODEC).fieldOf("value").forGetter(e -> e.contents)).apply(i, NestedLootTable::new));
        private final Either<ResourceKey<LootTable>, LootTable> contents;
        NestedLootTable(int w, int q, List<LootItemCondition> c, List<LootItemFunction> f, Either<ResourceKey<LootTable>, LootTable> contents) { super(w, q, c, f); this.contents = contents; }
        protected void createItemStack(Consumer<ItemStack> output, LootContext context) {
            LootTable table = contents.map(key -> context.getResolver().get(Registries.LOOT_TABLE, key).map(Holder::value).orElse(LootTable.EMPTY), t -> t);
            table.getRandomItemsRaw(context, output);
        }
        public MapCodec<NestedLootTable> codec() { return CODEC; }
    }

    /** minecraft:empty: a weighted chance of nothing. */
    public static final class EmptyLootItem extends LootPoolEntryContainer {
        static final MapCodec<EmptyLootItem> CODEC = RecordCodecBuilder.mapCodec(i -> singletonFields(i).apply(i, EmptyLootItem::new));
        EmptyLootItem(int w, int q, List<LootItemCondition> c, List<LootItemFunction> f) { super(w, q, c, f); }
        protected void createItemStack(Consumer<ItemStack> output, LootContext context) { }
        public MapCodec<EmptyLootItem> codec() { return CODEC; }
    }

    static {
        // Only these four entry types decode in this stub. Minecraft also registers alternatives,
        // sequence, group and dynamic, so a loot file using those fails to decode here.
        Registry.register(TYPES, "item", LootItem.CODEC);
        Registry.register(TYPES, "tag", TagEntry.CODEC);
        Registry.register(TYPES, "loot_table", NestedLootTable.CODEC);
        Registry.register(TYPES, "empty", EmptyLootItem.CODEC);
    }
}
