// Stand-in for Minecraft's ItemStack (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.item;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.ItemAbility;

public final class ItemStack {
    /** Components by type; the values are immutable by convention, so copies share them. */
    private static final Codec<Map<DataComponentType<?>, Object>> COMPONENTS_CODEC = new Codec<>() {
        @Override public <T> DataResult<T> encode(Map<DataComponentType<?>, Object> input, DynamicOps<T> ops, T prefix) {
            Map<String, T> out = new LinkedHashMap<>();
            for (Map.Entry<DataComponentType<?>, Object> e : input.entrySet()) {
                if (e.getKey().codec() == null) continue;
                DataResult<T> value = encodeOne(e.getKey(), e.getValue(), ops);
                if (value.result().isEmpty()) return value;
                out.put(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(e.getKey()).toString(), value.result().get());
            }
            return DataResult.success(ops.createMap(out));
        }

        @Override public <T> DataResult<Pair<Map<DataComponentType<?>, Object>, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> {
                Map<DataComponentType<?>, Object> out = new LinkedHashMap<>();
                for (Map.Entry<String, T> e : map.entrySet()) {
                    DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(e.getKey()));
                    if (type == null || type.codec() == null) return DataResult.error(() -> "Unknown or unsaved component " + e.getKey());
                    DataResult<? extends Pair<?, T>> value = type.codec().decode(ops, e.getValue());
                    if (value.result().isEmpty()) return DataResult.error(() -> "Bad component " + e.getKey() + ": " + value);
                    out.put(type, value.result().get().getFirst());
                }
                return DataResult.success(Pair.of(out, ops.empty()));
            });
        }
    };
    public static final Codec<ItemStack> CODEC = Codec.lazyInitialized(() -> com.mojang.serialization.codecs.RecordCodecBuilder.create(i -> i.group(
            BuiltInRegistries.ITEM.byNameCodec().fieldOf("id").forGetter(ItemStack::getItem),
            Codec.intRange(1, 99).optionalFieldOf("count", 1).forGetter(ItemStack::getCount),
            COMPONENTS_CODEC.optionalFieldOf("components", Map.of()).forGetter(s -> s.components)
    ).apply(i, (item, count, components) -> {
        ItemStack stack = new ItemStack(item, count);
        stack.components.putAll(components);
        return stack;
    })));
    public static final Codec<ItemStack> STRICT_CODEC = CODEC;
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> {
                if (stack.isEmpty()) {
                    buf.writeVarInt(0);
                    return;
                }
                buf.writeVarInt(stack.getCount());
                buf.writeVarInt(BuiltInRegistries.ITEM.getId(stack.getItem()));
                // The game writes its component patch as two counts, added then removed, before
                // the entries; this writes one count, so its bytes differ from the game's.
                int synced = 0;
                for (DataComponentType<?> type : stack.components.keySet()) if (type.streamCodec() != null) synced++;
                buf.writeVarInt(synced);
                for (Map.Entry<DataComponentType<?>, Object> e : stack.components.entrySet()) {
                    if (e.getKey().streamCodec() == null) continue;
                    buf.writeVarInt(BuiltInRegistries.DATA_COMPONENT_TYPE.getId(e.getKey()));
                    writeOne(buf, e.getKey(), e.getValue());
                }
            },
            buf -> {
                int count = buf.readVarInt();
                if (count <= 0) return ItemStack.EMPTY;
                ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.byId(buf.readVarInt()), count);
                for (int n = buf.readVarInt(); n > 0; n--) {
                    DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.byId(buf.readVarInt());
                    stack.components.put(type, type.streamCodec().decode(buf));
                }
                return stack;
            });
    /**
     * The game's STREAM_CODEC refuses an empty stack on both write and read; here it is the
     * optional codec, which sends an empty stack as a zero count.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = OPTIONAL_STREAM_CODEC;
    public static final ItemStack EMPTY = new ItemStack((Void) null);

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    /**
     * A new stack holds no components here; in the game it starts with the item's default
     * components.
     */
    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    private ItemStack(Void nothing) {
        this.item = null;
    }

    @SuppressWarnings("unchecked")
    private static <C, T> DataResult<T> encodeOne(DataComponentType<C> type, Object value, DynamicOps<T> ops) {
        return type.codec().encode((C) value, ops, ops.empty());
    }

    @SuppressWarnings("unchecked")
    private static <C> void writeOne(RegistryFriendlyByteBuf buf, DataComponentType<C> type, Object value) {
        type.streamCodec().encode(buf, (C) value);
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        if (tag.isEmpty()) return EMPTY;
        return CODEC.decode(NbtOps.INSTANCE, tag).result().map(Pair::getFirst).orElse(EMPTY);
    }

    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        return CODEC.decode(NbtOps.INSTANCE, tag).result().map(Pair::getFirst);
    }

    public Tag save(HolderLookup.Provider registries) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        return CODEC.encode(this, NbtOps.INSTANCE, NbtOps.INSTANCE.empty()).result()
                .orElseThrow(() -> new IllegalStateException("Cannot encode " + this));
    }

    public Tag save(HolderLookup.Provider registries, Tag into) {
        Tag saved = save(registries);
        if (into instanceof CompoundTag out && saved instanceof CompoundTag in) {
            for (String key : in.getAllKeys()) out.put(key, in.get(key));
            return out;
        }
        return saved;
    }

    public Tag saveOptional(HolderLookup.Provider registries) {
        return isEmpty() ? new CompoundTag() : save(registries);
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    public boolean is(Item other) { return getItem() == other; }

    public boolean is(TagKey<Item> tag) { return BuiltInRegistries.ITEM.wrapAsHolder(getItem()).is(tag); }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) { this.count = count; }

    public void limitSize(int max) {
        if (!isEmpty() && count > max) setCount(max);
    }

    public void grow(int amount) { setCount(count + amount); }

    public void shrink(int amount) { grow(-amount); }

    public void consume(int amount, LivingEntity entity) {
        if (!(entity instanceof Player player && player.getAbilities().instabuild)) shrink(amount);
    }

    public int getMaxStackSize() { return isEmpty() ? 64 : item.getDefaultMaxStackSize(); }

    public boolean isStackable() { return getMaxStackSize() > 1 && !isDamageableItem(); }

    /**
     * Only the item's max damage counts here; the game reads the stack's max damage and damage
     * components and treats an unbreakable stack as not damageable.
     */
    public boolean isDamageableItem() { return !isEmpty() && item.getMaxDamage() > 0; }

    public int getMaxDamage() { return isEmpty() ? 0 : item.getMaxDamage(); }

    public int getDamageValue() { return getOrDefault(DataComponents.DAMAGE, 0); }

    /** The wear is the damage component, there only while the stack is worn at all (so an unworn stack saves none). */
    public void setDamageValue(int damage) {
        int worn = Math.min(damage, getMaxDamage());
        set(DataComponents.DAMAGE, worn > 0 ? worn : null);
    }

    public void hurtAndBreak(int amount, ServerLevel level, ServerPlayer player, Consumer<Item> onBreak) {
        if (!isDamageableItem() || amount <= 0) return;
        if (player != null && player.getAbilities().instabuild) return;
        // No enchantment changes the wear here; the game first runs the amount through the stack's
        // enchantments, so Unbreaking can reduce it to nothing.
        int damage = getDamageValue() + amount;
        setDamageValue(damage);
        if (damage >= getMaxDamage()) {
            Item broken = getItem();
            shrink(1);
            onBreak.accept(broken);
        }
    }

    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        if (entity.level() instanceof ServerLevel level) {
            hurtAndBreak(amount, level, entity instanceof ServerPlayer p ? p : null, item -> {});
        }
    }

    public boolean isCorrectToolForDrops(BlockState state) { return getItem().isCorrectToolForDrops(this, state); }

    public float getDestroySpeed(BlockState state) { return getItem().getDestroySpeed(this, state); }

    /** The stack has broken a block: a tool wears. */
    public void mineBlock(net.minecraft.world.level.Level level, BlockState state, net.minecraft.core.BlockPos pos, Player player) {
        // The result is dropped; the game adds a use of the item to the player's statistics when
        // it is true.
        getItem().mineBlock(this, level, state, pos, player);
    }

    public boolean canPerformAction(ItemAbility ability) { return getItem().canPerformAction(this, ability); }

    /**
     * The entity is ignored and only the item's own food counts; the game reads the stack's food
     * component.
     */
    public FoodProperties getFoodProperties(LivingEntity entity) { return getItem().getFoodProperties(); }

    public ItemEnchantments getTagEnchantments() { return getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY); }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public boolean has(DataComponentType<?> type) { return components.containsKey(type); }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        if (isEmpty()) return null;
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    public <T> T update(DataComponentType<T> type, T fallback, UnaryOperator<T> updater) {
        return set(type, updater.apply(getOrDefault(type, fallback)));
    }

    public <T, U> T update(DataComponentType<T> type, T fallback, U argument, BiFunction<T, U, T> updater) {
        return set(type, updater.apply(getOrDefault(type, fallback), argument));
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) { return (T) components.remove(type); }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack out = new ItemStack(item, count);
        out.components.putAll(components);
        return out;
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack out = copy();
        out.setCount(count);
        return out;
    }

    public ItemStack copyAndClear() {
        if (isEmpty()) return EMPTY;
        ItemStack out = copy();
        setCount(0);
        return out;
    }

    public ItemStack split(int amount) {
        int n = Math.min(amount, getCount());
        ItemStack out = copyWithCount(n);
        shrink(n);
        return out;
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        return a.isEmpty() && b.isEmpty() || a.components.equals(b.components);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    public Component getHoverName() {
        // The ITEM_NAME component is skipped here; in the game it is used after a custom name and
        // before the item's name.
        Component name = get(DataComponents.CUSTOM_NAME);
        return name != null ? name : getItem().getName(this);
    }

    public String getDescriptionId() { return getItem().getDescriptionId(this); }

    /**
     * The lines a hovered stack shows: its name, the item's own lines, its id when advanced, then NeoForge's
     * ItemTooltipEvent, whose listeners add or change lines.
     */
    public java.util.List<Component> getTooltipLines(Item.TooltipContext context, @javax.annotation.Nullable Player player, TooltipFlag flag) {
        java.util.List<Component> lines = new java.util.ArrayList<>();
        lines.add(getHoverName());
        getItem().appendHoverText(this, context, lines, flag);
        if (flag.isAdvanced()) lines.add(Component.literal(BuiltInRegistries.ITEM.getKey(getItem()).toString()).withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.ItemTooltipEvent(this, player, lines, flag));
        return lines;
    }

    /**
     * No glint override component is read; in the game such an override decides first.
     */
    public boolean hasFoil() { return getItem().isFoil(this) || !getTagEnchantments().isEmpty(); }

    @Override public String toString() { return getCount() + " " + getItem(); }
}
