package net.lorrotix.berksheeplesson.worldgen;

import net.minecraft.util.Mth;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSpecialEffects;
import net.neoforged.fml.common.asm.enumextension.EnumProxy;

/**
 * Grass colour modifiers that mottle a biome's grass colour between the dark and light
 * ends of a palette, driven by vanilla's biome-info noise.
 */
public final class BiomePalettes {
    private BiomePalettes() {}

    /** Loads the class, so the proxies below are created. */
    public static void init() {
    }

    /** A mottling palette: the dark and light ends grass drifts toward, and a middle colour. */
    public record Palette(int dark, int middle, int light) {}

    public static final Palette ALGAE = new Palette(0x1A6067, 0x45B1A0, 0x70F6D6);
    public static final Palette GRAY = new Palette(0x3C4043, 0xA0A6AA, 0xD2D6D8);
    public static final Palette GREEN = new Palette(0x4A6246, 0x86A279, 0xBFD4AE);
    public static final Palette ICE = new Palette(0x6E8FA8, 0xA9C4D6, 0xDDEBF3);

    /** How far the drift can carry a colour toward the dark or light end. */
    private static final double REACH = 0.7;
    /** Noise coordinates per block. */
    private static final double SCALE = 0.018;

    public static final EnumProxy<BiomeSpecialEffects.GrassColorModifier> ALGAE_PROXY =
            new EnumProxy<>(BiomeSpecialEffects.GrassColorModifier.class,
                    "berksheepmod:algae",
                    (BiomeSpecialEffects.GrassColorModifier.ColorModifier) (x, z, c)
                            -> grass(x, z, c, ALGAE));
    public static final EnumProxy<BiomeSpecialEffects.GrassColorModifier> GRAY_PROXY =
            new EnumProxy<>(BiomeSpecialEffects.GrassColorModifier.class,
                    "berksheepmod:gray",
                    (BiomeSpecialEffects.GrassColorModifier.ColorModifier) (x, z, c)
                            -> grass(x, z, c, GRAY));
    public static final EnumProxy<BiomeSpecialEffects.GrassColorModifier> GREEN_PROXY =
            new EnumProxy<>(BiomeSpecialEffects.GrassColorModifier.class,
                    "berksheepmod:green",
                    (BiomeSpecialEffects.GrassColorModifier.ColorModifier) (x, z, c)
                            -> grass(x, z, c, GREEN));
    public static final EnumProxy<BiomeSpecialEffects.GrassColorModifier> ICE_PROXY =
            new EnumProxy<>(BiomeSpecialEffects.GrassColorModifier.class,
                    "berksheepmod:ice",
                    (BiomeSpecialEffects.GrassColorModifier.ColorModifier) (x, z, c)
                            -> grass(x, z, c, ICE));

    /** The palette's middle colour, mottled at the given position. */
    public static int mottled(Palette palette, double x, double z) {
        // Starts from the palette's middle instead of the biome's own colour.
        return grass(x, z, palette.middle(), palette);
    }

    private static int grass(double x, double z, int biomeColour, Palette palette) {
        // Two octaves of the biome-info noise, the second at four times the frequency.
        double drift = Biome.BIOME_INFO_NOISE.getValue(x * SCALE, z * SCALE, false)
                + 0.35 * Biome.BIOME_INFO_NOISE.getValue(x * SCALE * 4.0 + 1000.0,
                z * SCALE * 4.0 + 1000.0, false);
        // The sum can reach about ±1.35, so it is clamped. At -1, grass goes 70% of the way to the
        // dark end.
        drift = Mth.clamp(drift, -1.0, 1.0);
        if (drift < 0.0) {
            return mix(biomeColour, palette.dark(), -drift * REACH);
        }
        return mix(biomeColour, palette.light(), drift * REACH);
    }

    /** A channel-wise linear blend of two RGB colours, rounded per channel. */
    private static int mix(int from, int to, double t) {
        int r = (int) Math.round(Mth.lerp(t, (from >> 16) & 255, (to >> 16) & 255));
        int g = (int) Math.round(Mth.lerp(t, (from >> 8) & 255, (to >> 8) & 255));
        int b = (int) Math.round(Mth.lerp(t, from & 255, to & 255));
        // Each channel stays in 0..255 because t never exceeds REACH. The result carries no alpha
        // bits.
        return (r << 16) | (g << 8) | b;
    }
}
