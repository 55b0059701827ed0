/*
 * Loads the mod once through ModFixture and then checks its start-up from the outside. It collects
 * every class file under the mod's net/lorrotix package directory, and reads the non-null static
 * fields of those classes by reflection. The deferred registers, event subscribers and network
 * channels it finds are each matched against the registries, the loader's bus list and the payload
 * registry. The last two tests check commands and data pack content through the running server:
 * tags, damage types, enchantments, recipes, advancements, loot tables, loot modifiers and biome
 * spawns. Each test relies on start() having filled MOD_CLASSES first.
 */
package net.lorrotix.berksheeplesson;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import net.lorrotix.berksheeplesson.net.SimpleChannel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Starts the mod as the stand-in loader does (client dist, with its integrated server) and checks that it is joined whole. */
class ModStartTest {
    /**
     * Set once in start(); it is the same loader ModFixture shares with every other test class.
     */
    static StandInLoader loader;
    /**
     * Filled by start() and read by the tests; classes are listed in the order Files.walk visits
     * their files.
     */
    static final List<Class<?>> MOD_CLASSES = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        loader = ModFixture.loader();
        // The directory or jar root the mod's classes were loaded from; the walk below only works
        // when this is a directory.
        Path root = Path.of(berksheeplesson.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        try (Stream<Path> walk = Files.walk(root.resolve("net/lorrotix"))) {
            for (Path p : (Iterable<Path>) walk::iterator) {
                String rel = root.relativize(p).toString().replace('\\', '/');
                // Cuts the six-character ".class" suffix and turns the path into a binary name, so
                // a/b/C$D.class becomes a.b.C$D. Passing false loads the class without running its
                // static initialisers.
                if (rel.endsWith(".class")) MOD_CLASSES.add(Class.forName(rel.substring(0, rel.length() - 6).replace('/', '.'), false, berksheeplesson.class.getClassLoader()));
            }
        }
    }

    /**
     * Returns the non-null values of static fields across all mod classes whose declared type is
     * type or a subtype. Reading a field with f.get(null) initialises its class, so this is where
     * static registers and channels are first created.
     */
    static List<Object> staticValues(Class<?> type) throws IllegalAccessException {
        List<Object> values = new ArrayList<>();
        for (Class<?> c : MOD_CLASSES) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && type.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    if (f.get(null) != null) values.add(f.get(null));
                }
            }
        }
        return values;
    }

    @Test
    void everyDeferredRegisterIsFilled() throws Exception {
        List<Object> registers = staticValues(DeferredRegister.class);
        // A count of ten or fewer is taken to mean the walk missed the mod's classes, not that the
        // mod has few registers.
        assertTrue(registers.size() > 10, "the mod's DeferredRegisters were not found");
        for (Object o : registers) {
            DeferredRegister<?> register = (DeferredRegister<?>) o;
            for (DeferredHolder<?, ?> holder : register.getEntries()) {
                assertTrue(holder.isBound(), holder.getId() + " was never registered");
                // Looks up the holder's registry in the registry of registries by its key, then
                // requires the holder's id to be present in it.
                assertTrue(BuiltInRegistries.REGISTRY.get(register.getRegistryKey().location()).containsKey(holder.getId()), holder.getId() + " is not in its registry");
            }
        }
    }

    @Test
    void everySubscriberIsJoined() {
        for (Class<?> c : MOD_CLASSES) {
            // Only static methods annotated with SubscribeEvent count; a class with instance
            // subscribers alone is not checked.
            boolean subscribes = Stream.of(c.getDeclaredMethods()).anyMatch(m -> Modifier.isStatic(m.getModifiers()) && m.isAnnotationPresent(SubscribeEvent.class));
            if (subscribes) {
                // The loader reports each bus subscription as a string that starts with the class
                // name followed by " -> ".
                assertTrue(loader.subscribers().stream().anyMatch(s -> s.startsWith(c.getName() + " -> ")), c.getName() + " subscribes to events but is on no bus");
            }
        }
    }

    @Test
    void everyChannelIsAPayload() throws Exception {
        List<Object> channels = staticValues(SimpleChannel.class);
        // Exactly seven non-null static SimpleChannel fields must exist, so adding or removing a
        // channel means changing this number.
        assertEquals(7, channels.size());
        for (Object channel : channels) {
            ResourceLocation name = ((SimpleChannel) channel).name();
            assertTrue(NetworkRegistry.payloads().containsKey(name), name + " is not registered as a payload");
        }
    }

    @Test
    void theModsCommandsAreInTheDispatcher() {
        assertTrue(loader.dispatcher().getRoot().getChild("berk") != null, "the berk command is missing");
        for (String sub : List.of("carry", "weather", "eruption")) {
            assertTrue(loader.dispatcher().getRoot().getChild("berk").getChild(sub) != null, "berk " + sub + " is missing");
        }
        // The command's return value, not chat output, is what is checked here.
        assertEquals(1, loader.runCommand("berk carry list"));
    }

    @Test
    void theModsDataPackLoadsAndItsJobsUseIt() {
        var server = loader.server();
        var level = server.overworld();
        assertTrue(net.lorrotix.berksheeplesson.entity.ModEntities.BERKIAN_SHEEP.get().is(net.lorrotix.berksheeplesson.util.ModTags.Entities.CARRYABLE), "a tag file");
        level.registryAccess().registryOrThrow(net.minecraft.core.registries.Registries.DAMAGE_TYPE).getHolderOrThrow(net.lorrotix.berksheeplesson.block.BlowholeBlock.SCALDED);
        var brushSize = net.lorrotix.berksheeplesson.paint.BrushEnchantments.holder(level, net.lorrotix.berksheeplesson.paint.BrushEnchantments.BRUSH_SIZE.get());
        assertEquals(7, brushSize.value().getMaxLevel(), "an enchantment file");
        var player = new net.minecraft.server.level.ServerPlayer(server, level, new com.mojang.authlib.GameProfile(java.util.UUID.randomUUID(), "reader"),
                net.minecraft.server.level.ClientInformation.createDefault());
        server.getPlayerList().placeNewPlayer(player);
        var recipe = server.getRecipeManager().byKey(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("berksheepmod", "berkian_strength")).orElseThrow();
        // Zero means the recipe was not newly granted, which counts as the player already having
        // it after placeNewPlayer.
        assertEquals(0, player.awardRecipes(List.of(recipe)), "the login's datapack sync gave the mod's recipes");
        net.lorrotix.berksheeplesson.util.ModAdvancements.award(player, "air_mail");
        assertTrue(player.getAdvancements().isDone(server.getAdvancements().get(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("berksheepmod", "air_mail"))));
        var yak = net.lorrotix.berksheeplesson.entity.ModEntities.YAK.get().create(level);
        // Far from the other tests' spots, so only this yak's drops lie in the box searched below.
        yak.setPos(9000.5, 70, 9000.5);
        level.addFreshEntity(yak);
        // 10000 damage is far beyond any mob's health, so the yak dies and its loot table drops at
        // once.
        yak.hurt(level.damageSources().generic(), 10000);
        assertTrue(level.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, yak.getBoundingBox().inflate(1), e -> true).stream()
                .anyMatch(e -> e.getItem().is(net.lorrotix.berksheeplesson.Item.ModItems.RAW_YAK_MEAT.get())), "a dying mob drops by its loot table");
        assertTrue(server.getLootModifierManager().getAllLootMods().values().stream().anyMatch(m -> m instanceof net.lorrotix.berksheeplesson.loot.SeaStackFishing));
        var fish = net.lorrotix.berksheeplesson.entity.ModEntities.NORTHERN_FISH.get();
        // Passes if any biome lists the fish's type among the spawns of the fish's own mob
        // category.
        assertTrue(server.registryAccess().registryOrThrow(net.minecraft.core.registries.Registries.BIOME).stream()
                .anyMatch(b -> b.getMobSettings().getMobs(fish.getCategory()).stream().anyMatch(d -> d.type == fish)), "a biome modifier file adds its spawns");
    }
}
