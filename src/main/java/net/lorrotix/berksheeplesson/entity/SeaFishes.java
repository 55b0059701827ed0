package net.lorrotix.berksheeplesson.entity;

import java.util.List;

import net.lorrotix.berksheeplesson.Item.ModItems;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.food.Foods;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.MobBucketItem;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Every kind of fish the mod adds, stamped from one template.
 *
 * <p>Each kind is an entity, a raw and a cooked food, a water bucket and a spawn egg.
 */
public final class SeaFishes {
    /**
     * Holds only constants; never instantiated.
     */
    private SeaFishes() {}

    /** One stamped-out fish: its entity, its foods, its bucket, its egg. */
    public static final class Kind {
        public final String id;
        public final boolean seeThrough;
        /**
         * Filled in by make() right after construction; read through these holders once
         * registration runs.
         */
        public DeferredHolder<EntityType<?>, EntityType<SeaFish>> type;
        public DeferredHolder<Item, Item> raw;
        public DeferredHolder<Item, Item> cooked;
        public DeferredHolder<Item, Item> bucket;
        public DeferredHolder<Item, Item> egg;

        Kind(String id, boolean seeThrough) {
            this.id = id;
            this.seeThrough = seeThrough;
        }
    }

    /**
     * Arguments: id, egg base colour, egg spot colour, width, height, fireproof, see-through.
     */
    public static final Kind ALGAE = make("algae_fish", 0x2E8A86, 0x70F6D6, 0.5f, 0.3f, false, false);
    public static final Kind ASHEN = make("ashen_fish", 0x3A3533, 0xFF7A1E, 0.5f, 0.4f, true, false);
    public static final Kind ICE = make("ice_fish", 0xD8E6F2, 0x4E6378, 0.5f, 0.5f, false, true);
    public static final Kind BERKIAN = make("berkian_fish", 0x3A6096, 0xE8EEF5, 0.6f, 0.5f, false, false);

    /**
     * In declaration order.
     */
    public static final List<Kind> ALL = List.of(ALGAE, ASHEN, ICE, BERKIAN);

    /** Called to force this class, and so its registrations, to load. */
    public static void init() {}

    /**
     * Stamps out one kind of fish.
     *
     * @param fireproof whether the fish is immune to fire
     * @param seeThrough kept on the kind as {@link Kind#seeThrough}
     */
    private static Kind make(String id, int base, int spots, float width, float height,
                             boolean fireproof, boolean seeThrough) {
        Kind kind = new Kind(id, seeThrough);
        // The entity factory reads kind.bucket only when a fish is made, by which time make() has
        // set that holder.
        kind.type = ModEntities.ENTITIES.register(id, () -> {
            EntityType.Builder<SeaFish> builder = EntityType.Builder
                    .<SeaFish>of((type, level) -> new SeaFish(type, level, () -> kind.bucket.get()),
                            MobCategory.WATER_AMBIENT)
                    .sized(width, height)
                    .clientTrackingRange(4);
            // Only the ashen fish passes true here.
            if (fireproof) builder.fireImmune();
            return builder.build(id);
        });
        // Item ids come out as raw_<id>, cooked_<id>, <id>_bucket and <id>_spawn_egg, e.g.
        // raw_algae_fish.
        kind.raw = ModItems.ITEMS.register("raw_" + id,
                () -> new Item(new Item.Properties().food(Foods.COD)));
        kind.cooked = ModItems.ITEMS.register("cooked_" + id,
                () -> new Item(new Item.Properties().food(Foods.COOKED_COD)));
        // Resolves the entity type holder only when the bucket item is built.
        kind.bucket = ModItems.ITEMS.register(id + "_bucket",
                () -> new MobBucketItem(kind.type.get(), Fluids.WATER,
                        SoundEvents.BUCKET_EMPTY_FISH, new Item.Properties().stacksTo(1)));
        // Given the holder itself, not the resolved type.
        kind.egg = ModItems.ITEMS.register(id + "_spawn_egg",
                () -> new DeferredSpawnEggItem(kind.type, base, spots, new Item.Properties()));
        return kind;
    }
}
