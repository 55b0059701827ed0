/*
 * Declares every entity type under the berksheepmod namespace in one DeferredRegister. Each type
 * is built lazily by its supplier when the registry event fires. register must be attached to the
 * mod event bus during construction, and each holder's get is only usable after that;
 * LaunchedTnt's constructor calls LAUNCHED_TNT.get, so it depends on this order. In each builder,
 * sized gives the hitbox width and height in blocks, clientTrackingRange the distance in chunks
 * within which clients receive the entity, and updateInterval the number of ticks between position
 * syncs.
 */
package net.lorrotix.berksheeplesson.entity;

import net.lorrotix.berksheeplesson.paint.bomb.ThrownPaintBomb;
import net.lorrotix.berksheeplesson.paint.canvas.WallPainting;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModEntities {
    /**
     * The namespace passed here prefixes every id below, for example berksheepmod:yak.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "berksheepmod");

    /**
     * The same string goes to register and to build, so the type's id and its build name match.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BerkianSheep>> BERKIAN_SHEEP = ENTITIES.register("berkian_sheep",
            () -> EntityType.Builder.of(BerkianSheep::new, MobCategory.CREATURE)
                    .sized(1.0f, 1.1f)
                    .clientTrackingRange(10)
                    .build("berkian_sheep"));

    public static final DeferredHolder<EntityType<?>, EntityType<Yak>> YAK = ENTITIES.register("yak",
            () -> EntityType.Builder.of(Yak::new, MobCategory.CREATURE)
                    .sized(1.4f, 1.9f)
                    .clientTrackingRange(10)
                    .build("yak"));

    public static final DeferredHolder<EntityType<?>, EntityType<Boar>> BOAR = ENTITIES.register("boar",
            () -> EntityType.Builder.of(Boar::new, MobCategory.CREATURE)
                    .sized(1.0f, 1.1f)
                    .clientTrackingRange(10)
                    .build("boar"));

    public static final DeferredHolder<EntityType<?>, EntityType<BerkianChicken>> BERKIAN_CHICKEN = ENTITIES.register("berkian_chicken",
            () -> EntityType.Builder.of(BerkianChicken::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.0f)
                    .clientTrackingRange(10)
                    .build("berkian_chicken"));

    /**
     * WATER_AMBIENT puts the fish under that category's own spawn cap, and it is tracked over a
     * shorter range than the land animals.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<NorthernFish>> NORTHERN_FISH = ENTITIES.register("northern_fish",
            () -> EntityType.Builder.of(NorthernFish::new, MobCategory.WATER_AMBIENT)
                    .sized(0.5f, 0.4f)
                    .clientTrackingRange(4)
                    .build("northern_fish"));

    /**
     * The explicit type argument lets NaturalBlackSheep::new fill a builder typed for
     * BerkianSheep, so this holder shares BERKIAN_SHEEP's EntityType type.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BerkianSheep>> NATURAL_BLACK_SHEEP = ENTITIES.register("natural_black_sheep",
            () -> EntityType.Builder.<BerkianSheep>of(NaturalBlackSheep::new, MobCategory.CREATURE)
                    .sized(1.0f, 1.1f)
                    .clientTrackingRange(10)
                    .build("natural_black_sheep"));

    /**
     * MONSTER places it under the hostile spawn cap. It has the largest hitbox and tracking range
     * in this register.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MrsMildew>> MRS_MILDEW = ENTITIES.register("mrs_mildew",
            () -> EntityType.Builder.of(MrsMildew::new, MobCategory.MONSTER)
                    .sized(2.6f, 3.8f)
                    .clientTrackingRange(12)
                    .build("mrs_mildew"));

    /**
     * An interval of Integer.MAX_VALUE means position updates are in effect never sent after
     * spawn, which suits an entity that does not move.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<WallPainting>> WALL_PAINTING = ENTITIES.register("wall_painting",
            () -> EntityType.Builder.<WallPainting>of(WallPainting::new, MobCategory.MISC)
                    .sized(0.5f, 0.5f)
                    .clientTrackingRange(10)
                    .updateInterval(Integer.MAX_VALUE)
                    .build("wall_painting"));

    /**
     * A two-tick interval keeps clients close to the basket's position while it moves.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CarriedBasket>> CARRIED_BASKET = ENTITIES.register("carried_basket",
            () -> EntityType.Builder.of(CarriedBasket::new, MobCategory.MISC)
                    .sized(0.8f, 1.0f)
                    .clientTrackingRange(10)
                    .updateInterval(2)
                    .build("carried_basket"));

    /**
     * fireImmune keeps fire and lava from damaging the entity before it goes off.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DragonScaleBomb>> DRAGON_SCALE_BOMB = ENTITIES.register("dragon_scale_bomb",
            () -> EntityType.Builder.<DragonScaleBomb>of(DragonScaleBomb::new, MobCategory.MISC)
                    .fireImmune()
                    .sized(0.98f, 0.98f)
                    .clientTrackingRange(10)
                    .updateInterval(10)
                    .build("dragon_scale_bomb"));

    public static final DeferredHolder<EntityType<?>, EntityType<LaunchedTnt>> LAUNCHED_TNT = ENTITIES.register("launched_tnt",
            () -> EntityType.Builder.<LaunchedTnt>of(LaunchedTnt::new, MobCategory.MISC)
                    .fireImmune()
                    .sized(0.98f, 0.98f)
                    .clientTrackingRange(10)
                    .updateInterval(10)
                    .build("launched_tnt"));

    public static final DeferredHolder<EntityType<?>, EntityType<LaunchedBoulder>> LAUNCHED_BOULDER = ENTITIES.register("launched_boulder",
            () -> EntityType.Builder.<LaunchedBoulder>of(LaunchedBoulder::new, MobCategory.MISC)
                    .sized(0.98f, 0.98f)
                    .clientTrackingRange(10)
                    .updateInterval(10)
                    .build("launched_boulder"));

    /**
     * The shards are small, so they are tracked over eight chunks and synced every four ticks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BoulderShard>> BOULDER_SHARD = ENTITIES.register("boulder_shard",
            () -> EntityType.Builder.<BoulderShard>of(BoulderShard::new, MobCategory.MISC)
                    .sized(0.35f, 0.35f)
                    .clientTrackingRange(8)
                    .updateInterval(4)
                    .build("boulder_shard"));

    public static final DeferredHolder<EntityType<?>, EntityType<LaunchedFlameBall>> LAUNCHED_FLAME_BALL = ENTITIES.register("launched_flame_ball",
            () -> EntityType.Builder.<LaunchedFlameBall>of(LaunchedFlameBall::new, MobCategory.MISC)
                    .fireImmune()
                    .sized(0.98f, 0.98f)
                    .clientTrackingRange(10)
                    .updateInterval(10)
                    .build("launched_flame_ball"));

    public static final DeferredHolder<EntityType<?>, EntityType<ThrownPaintBomb>> PAINT_BOMB = ENTITIES.register("paint_bomb",
            () -> EntityType.Builder.<ThrownPaintBomb>of(ThrownPaintBomb::new, MobCategory.MISC)
                    .sized(0.25f, 0.25f)
                    .clientTrackingRange(8)
                    .updateInterval(10)
                    .build("paint_bomb"));

    public static void register(IEventBus eventBus) {
        // Hooks the deferred register to the bus. Without this call no type is registered, and
        // every holder's get fails.
        ENTITIES.register(eventBus);
    }
}
