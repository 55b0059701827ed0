// Stand-in for Minecraft's ParticleEngine (1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;

/** Holds the live particles and ticks them; nothing is drawn. */
public class ParticleEngine {
    private final List<Particle> particles = new ArrayList<>();

    public void add(Particle particle) {
        particles.add(particle);
    }

    public void tick() {
        for (Particle particle : List.copyOf(particles)) particle.tick();
        particles.removeIf(p -> !p.isAlive());
    }
}
