/*
 * Declares five particle types in the mod's namespace through one deferred register. The holders
 * only resolve after register has attached that register to the mod event bus during startup. Each
 * type is a SimpleParticleType created with false, which leaves its particles subject to the
 * client's particle limit.
 */
package net.lorrotix.berksheeplesson.weather;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The weather's particle types.
 */
public final class WeatherParticles {
    private WeatherParticles() {}

    /**
     * A single register backs every holder below, so all five come into being when it is attached.
     */
    private static final DeferredRegister<ParticleType<?>> PARTICLES =
        DeferredRegister.create(Registries.PARTICLE_TYPE, "berksheepmod");

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> GUST =
        PARTICLES.register("gust", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SPRAY =
        PARTICLES.register("spray", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> STEAM =
        PARTICLES.register("steam", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> ALGAE_FIREFLY =
        PARTICLES.register("algae_firefly", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> FROST_MOTE =
        PARTICLES.register("frost_mote", () -> new SimpleParticleType(false));

    /**
     * Must be called with the mod event bus during setup, or every holder here stays unresolved.
     */
    public static void register(IEventBus bus) {
        PARTICLES.register(bus);
    }
}
