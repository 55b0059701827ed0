// Stand-in for Minecraft's MobCategory (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity;

public enum MobCategory implements net.minecraft.util.StringRepresentable {
    MONSTER("monster", 70, false, false, 128), CREATURE("creature", 10, true, true, 128), AMBIENT("ambient", 15, true, false, 128),
    AXOLOTLS("axolotls", 5, true, false, 128), UNDERGROUND_WATER_CREATURE("underground_water_creature", 5, true, false, 128),
    WATER_CREATURE("water_creature", 5, true, false, 128), WATER_AMBIENT("water_ambient", 20, true, false, 64), MISC("misc", -1, true, true, 128);

    public static final com.mojang.serialization.Codec<MobCategory> CODEC = net.minecraft.util.StringRepresentable.fromEnum(MobCategory::values);
    private final String name;
    /**
     * despawnDistance is stored but has no getter here; Minecraft exposes it, and a fixed
     * no-despawn distance of 32, through getters.
     */
    private final int max, despawnDistance;
    private final boolean isFriendly, isPersistent;

    MobCategory(String name, int max, boolean isFriendly, boolean isPersistent, int despawnDistance) {
        this.name = name; this.max = max; this.isFriendly = isFriendly; this.isPersistent = isPersistent; this.despawnDistance = despawnDistance;
    }

    public String getName() { return name; }
    @Override public String getSerializedName() { return name; }
    public int getMaxInstancesPerChunk() { return max; }
    public boolean isFriendly() { return isFriendly; }
    public boolean isPersistent() { return isPersistent; }
}
