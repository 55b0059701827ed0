// Stand-in for Minecraft's NumberProvider (1.21.1 API): the number providers loot files use.
package net.minecraft.world.level.storage.loot.providers.number;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootContext;

/** A number drawn for each use: a plain number, or {"type": constant | uniform | binomial, ...} (a bare {min, max} is uniform). */
public interface NumberProvider {
    float getFloat(LootContext context);
    MapCodec<? extends NumberProvider> codec();

    default int getInt(LootContext context) { return Math.round(getFloat(context)); }

    record Constant(float value) implements NumberProvider {
        static final MapCodec<Constant> CODEC = Codec.FLOAT.fieldOf("value").xmap(Constant::new, Constant::value);
        public float getFloat(LootContext context) { return value; }
        public MapCodec<Constant> codec() { return CODEC; }
    }
    record Uniform(NumberProvider min, NumberProvider max) implements NumberProvider {
        static final MapCodec<Uniform> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                SELF.fieldOf("min").forGetter(Uniform::min), SELF.fieldOf("max").forGetter(Uniform::max)).apply(i, Uniform::new));
        public float getFloat(LootContext context) {
            float lo = min.getFloat(context);
            // When max is below min this draws a value between max and min, while Minecraft's
            // uniform provider returns min whenever min is at least max.
            return lo + context.getRandom().nextFloat() * (max.getFloat(context) - lo);
        }
        @Override public int getInt(LootContext context) {
            int lo = min.getInt(context), hi = max.getInt(context);
            return hi <= lo ? lo : lo + context.getRandom().nextInt(hi - lo + 1);
        }
        public MapCodec<Uniform> codec() { return CODEC; }
    }
    record Binomial(NumberProvider n, NumberProvider p) implements NumberProvider {
        static final MapCodec<Binomial> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                SELF.fieldOf("n").forGetter(Binomial::n), SELF.fieldOf("p").forGetter(Binomial::p)).apply(i, Binomial::new));
        public float getFloat(LootContext context) { return getInt(context); }
        @Override public int getInt(LootContext context) {
            int tries = n.getInt(context), hits = 0;
            float chance = p.getFloat(context);
            for (int i = 0; i < tries; i++) if (context.getRandom().nextFloat() < chance) hits++;
            return hits;
        }
        public MapCodec<Binomial> codec() { return CODEC; }
    }

    Codec<NumberProvider> SELF = Codec.lazyInitialized(() -> NumberProvider.CODEC);
    Registry<MapCodec<? extends NumberProvider>> TYPES = types();
    Codec<NumberProvider> CODEC = Codec.lazyInitialized(() -> Codec.withAlternative(
            Codec.FLOAT.xmap(v -> (NumberProvider) new Constant(v), p -> ((Constant) p).value()),
            Codec.withAlternative(TYPES.byNameCodec().dispatch(NumberProvider::codec, c -> c), Uniform.CODEC.codec())));

    /**
     * Only constant, uniform and binomial are registered here. Minecraft also registers score,
     * storage and enchantment_level, so loot data using those types fails to decode against this
     * stub.
     */
    private static Registry<MapCodec<? extends NumberProvider>> types() {
        MappedRegistry<MapCodec<? extends NumberProvider>> r = new MappedRegistry<>(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("loot_number_provider_type")));
        Registry.register(r, "constant", Constant.CODEC);
        Registry.register(r, "uniform", Uniform.CODEC);
        Registry.register(r, "binomial", Binomial.CODEC);
        return r;
    }
}
