// Stand-in for Minecraft's ParticleEngine (1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.particle;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

/** Holds the particle providers and the live particles and ticks them; nothing is drawn. */
public class ParticleEngine {
    private static final ResourceLocation PARTICLE_ATLAS = ResourceLocation.withDefaultNamespace("textures/atlas/particles.png");
    private final List<Particle> particles = new ArrayList<>();
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) {
        providers.put(type, provider);
    }

    /** The sprite set is the list of textures the type's particle definition names, on the particle atlas. */
    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        // The definition is read and its sprites looked up right away, and a missing file throws;
        // Minecraft's engine stores a sprite set and fills it on each resource reload.
        ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
        ResourceLocation definition = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "particles/" + id.getPath() + ".json");
        TextureAtlas atlas = Minecraft.getInstance().getModelManager().getAtlas(PARTICLE_ATLAS);
        List<TextureAtlasSprite> sprites = new ArrayList<>();
        try (Reader reader = Minecraft.getInstance().getResourceManager().openAsReader(definition)) {
            for (JsonElement texture : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("textures")) {
                sprites.add(atlas.getSprite(ResourceLocation.parse(texture.getAsString())));
            }
        } catch (IOException e) {
            throw new IllegalStateException("Missing particle definition " + definition, e);
        }
        providers.put(type, registration.create(new SpriteSet() {
            public TextureAtlasSprite get(int age, int lifetime) {
                // Math.max keeps a lifetime of 0 from dividing by zero, a guard Minecraft's sprite
                // set does not have.
                return sprites.get(age * (sprites.size() - 1) / Math.max(1, lifetime));
            }

            public TextureAtlasSprite get(RandomSource random) {
                return sprites.get(random.nextInt(sprites.size()));
            }
        }));
    }

    public int providers() {
        return providers.size();
    }

    /** Builds a particle with its type's provider and adds it; a type with no provider makes none. */
    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> Particle createParticle(T options, ClientLevel level, double x, double y, double z,
            double xSpeed, double ySpeed, double zSpeed) {
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(options.getType());
        Particle particle = provider == null ? null : provider.createParticle(options, level, x, y, z, xSpeed, ySpeed, zSpeed);
        if (particle != null) add(particle);
        return particle;
    }

    /**
     * The particle is live at once in this stub; Minecraft's engine queues new particles and adds
     * them on its next tick, with a cap on each render type.
     */
    public void add(Particle particle) {
        particles.add(particle);
    }

    /** The live particles. */
    public List<Particle> particles() {
        return particles;
    }

    public void tick() {
        for (Particle particle : List.copyOf(particles)) particle.tick();
        particles.removeIf(p -> !p.isAlive());
    }
}
