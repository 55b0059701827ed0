// Stand-in for Minecraft's BiomeSpecialEffects (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.biome;

public class BiomeSpecialEffects {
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
