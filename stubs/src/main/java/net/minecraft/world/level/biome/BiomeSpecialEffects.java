// Stand-in for Minecraft's BiomeSpecialEffects (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.biome;

public class BiomeSpecialEffects {
    /** The effects a biome file gives: fog and water colours, and the grass modifier by name (one the stand-in lacks,
     * such as a mod's enum extension, which is not rebuilt here, reads as none: only the client draws with it). */
    public static final com.mojang.serialization.Codec<BiomeSpecialEffects> CODEC = com.mojang.serialization.codecs.RecordCodecBuilder.create(i -> i.group(
            com.mojang.serialization.Codec.INT.fieldOf("fog_color").forGetter(e -> e.fogColor),
            com.mojang.serialization.Codec.INT.fieldOf("water_color").forGetter(e -> e.waterColor),
            com.mojang.serialization.Codec.STRING.optionalFieldOf("grass_color_modifier", "none").forGetter(e -> e.grassColorModifier.getName())
    ).apply(i, (fog, water, grass) -> new BiomeSpecialEffects(fog, water, java.util.Arrays.stream(GrassColorModifier.values())
            .filter(m -> m.getName().equals(grass)).findFirst().orElse(GrassColorModifier.NONE))));
    private final int fogColor;
    private final int waterColor;
    private final GrassColorModifier grassColorModifier;

    public BiomeSpecialEffects(int fogColor, int waterColor, GrassColorModifier grassColorModifier) {
        this.fogColor = fogColor;
        this.waterColor = waterColor;
        this.grassColorModifier = grassColorModifier;
    }

    public int getWaterColor() { return waterColor; }
    public GrassColorModifier getGrassColorModifier() { return grassColorModifier; }

    public enum GrassColorModifier {
        NONE("none", (x, z, color) -> color),
        DARK_FOREST("dark_forest", (x, z, color) -> (color & 0xFEFEFE) + 0x28340A >> 1),
        SWAMP("swamp", (x, z, color) -> Biome.BIOME_INFO_NOISE.getValue(x * 0.0225, z * 0.0225, false) < -0.1 ? 0x4C763C : 0x6A7039);

        private final String name;
        private final ColorModifier delegate;

        GrassColorModifier(String name, ColorModifier delegate) {
            this.name = name;
            this.delegate = delegate;
        }

        public int modifyColor(double x, double z, int color) { return delegate.modifyGrassColor(x, z, color); }

        public String getName() { return name; }

        @FunctionalInterface
        public interface ColorModifier {
            int modifyGrassColor(double x, double z, int color);
        }
    }
}
