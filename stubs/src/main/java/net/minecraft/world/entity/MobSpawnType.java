// Stand-in for Minecraft's MobSpawnType (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity;

public enum MobSpawnType {
    NATURAL, CHUNK_GENERATION, SPAWNER, STRUCTURE, BREEDING, MOB_SUMMONED, JOCKEY, EVENT, CONVERSION, REINFORCEMENT, TRIGGERED,
    BUCKET, SPAWN_EGG, COMMAND, DISPENSER, PATROL, TRIAL_SPAWNER;

    public static boolean ignoresLightRequirements(MobSpawnType type) { return type == TRIAL_SPAWNER; }
}
