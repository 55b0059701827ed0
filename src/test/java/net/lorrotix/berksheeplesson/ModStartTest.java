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
    static StandInLoader loader;
    static final List<Class<?>> MOD_CLASSES = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        loader = ModFixture.loader();
        Path root = Path.of(berksheeplesson.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        try (Stream<Path> walk = Files.walk(root.resolve("net/lorrotix"))) {
            for (Path p : (Iterable<Path>) walk::iterator) {
                String rel = root.relativize(p).toString().replace('\\', '/');
                if (rel.endsWith(".class")) MOD_CLASSES.add(Class.forName(rel.substring(0, rel.length() - 6).replace('/', '.'), false, berksheeplesson.class.getClassLoader()));
            }
        }
    }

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
        assertTrue(registers.size() > 10, "the mod's DeferredRegisters were not found");
        for (Object o : registers) {
            DeferredRegister<?> register = (DeferredRegister<?>) o;
            for (DeferredHolder<?, ?> holder : register.getEntries()) {
                assertTrue(holder.isBound(), holder.getId() + " was never registered");
                assertTrue(BuiltInRegistries.REGISTRY.get(register.getRegistryKey().location()).containsKey(holder.getId()), holder.getId() + " is not in its registry");
            }
        }
    }

    @Test
    void everySubscriberIsJoined() {
        for (Class<?> c : MOD_CLASSES) {
            boolean subscribes = Stream.of(c.getDeclaredMethods()).anyMatch(m -> Modifier.isStatic(m.getModifiers()) && m.isAnnotationPresent(SubscribeEvent.class));
            if (subscribes) {
                assertTrue(loader.subscribers().stream().anyMatch(s -> s.startsWith(c.getName() + " -> ")), c.getName() + " subscribes to events but is on no bus");
            }
        }
    }

    @Test
    void everyChannelIsAPayload() throws Exception {
        List<Object> channels = staticValues(SimpleChannel.class);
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
        assertEquals(1, loader.runCommand("berk carry list"));
    }
}
