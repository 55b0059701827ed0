package net.lorrotix.berksheeplesson.weather;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;

/** The character of the seas a storm forms over. The profile is read from
 * the biome's storm tags, so a datapack remaps a biome by tagging it into a
 * different profile.
 *
 * <ul>
 *   <li>{@link #CALM}: 6-15 knots</li>
 *   <li>{@link #ICY}: 16-27 knots</li>
 *   <li>{@link #HELHEIM}: 41-55 knots, one time in three 56-70 knots</li>
 *   <li>{@link #STORMY}: 28-40 knots</li>
 *   <li>{@link #MIXED}: mostly light winds, now and then up to 55 knots</li>
 * </ul>
 */
public enum StormProfile {

    /**
     * Arguments are frequency, size and life multipliers. For example, ICY storms gather five
     * times as often and last twice as long.
     */
    CALM("calm", 0.25, 1.0, 1.0),
    ICY("icy", 5.0, 1.4, 2.0),
    HELHEIM("helheim", 0.5, 1.0, 1.0),
    STORMY("stormy", 2.0, 1.1, 1.2),
    MIXED("mixed", 1.0, 1.0, 1.0);


    /** Relative frequency of storms gathering. */
    public final double frequency;

    /** Relative size of the storm mass. */
    public final double size;

    /** Relative lifespan. */
    public final double life;

    public final TagKey<Biome> tag;


    StormProfile(String name, double frequency, double size, double life) {
        this.frequency = frequency;
        this.size = size;
        this.life = life;
        // The tag is berksheepmod:storms/<name>. MIXED has one too, but of() never matches on it.
        this.tag = TagKey.create(Registries.BIOME,
                ResourceLocation.fromNamespaceAndPath("berksheepmod", "storms/" + name));
    }


    /** The profile of a biome: the first tag it is found in, otherwise
     * {@link #MIXED}. */
    public static StormProfile of(Holder<Biome> biome) {
        // Declaration order decides a biome tagged into several profiles: CALM first, then ICY,
        // HELHEIM, STORMY.
        for (StormProfile profile : values()) {
            if (profile != MIXED && biome.is(profile.tag)) return profile;
        }
        return MIXED;
    }


    /** Whether storms may gather over a biome: any sea, or any biome tagged
     * into a profile. */
    public static boolean gathersOver(Holder<Biome> biome) {
        // Untagged non-sea biomes gather no storms.
        return biome.is(Storms.SEAS) || of(biome) != MIXED;
    }


    /** The chance that a storm ignores its profile and rolls a random band. */
    static final float WILD = 1.0F / 12F;

    /** A wind speed, in knots, for the storm gathering here: usually from
     * the profile's own band, sometimes a random band of any strength. */
    public float knots(RandomSource random) {
        if (random.nextFloat() < WILD) {
            // Each band has a one-in-five share, so any profile reaches 56 to 70 knots at least
            // one time in sixty.
            return switch (random.nextInt(5)) {
                case 0 -> between(random, 6, 15);
                case 1 -> between(random, 16, 27);
                case 2 -> between(random, 28, 40);
                case 3 -> between(random, 41, 55);
                default -> between(random, 56, 70);
            };
        }
        return switch (this) {
            case CALM -> between(random, 6, 15);
            case ICY -> between(random, 16, 27);
            case STORMY -> between(random, 28, 40);
            case HELHEIM -> random.nextInt(3) == 0
                    ? between(random, 56, 70)
                    : between(random, 41, 55);
            case MIXED -> {
                // Shares are 45% for 6-15 knots, 35% for 16-27, 16% for 28-40 and 4% for 41-55.
                float roll = random.nextFloat();
                if (roll < 0.45F) yield between(random, 6, 15);
                if (roll < 0.80F) yield between(random, 16, 27);
                if (roll < 0.96F) yield between(random, 28, 40);
                yield between(random, 41, 55);
            }
        };
    }

    private static float between(RandomSource random, int low, int high) {
        // Uniform from low towards high. For example, a roll of 0.5 in 6 to 15 gives 10.5.
        return low + random.nextFloat() * (high - low);
    }
}
