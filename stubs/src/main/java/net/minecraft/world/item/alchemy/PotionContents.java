// Stand-in for Minecraft's PotionContents (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.item.alchemy;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import io.netty.buffer.ByteBuf;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;

public record PotionContents(Optional<Holder<Potion>> potion, Optional<Integer> customColor, List<MobEffectInstance> customEffects) {
    public static final PotionContents EMPTY = new PotionContents(Optional.empty(), Optional.empty(), List.of());
    private static final int BASE_POTION_COLOR = 0xFF385DC6;
    /**
     * Carries only id, duration and amplifier; Minecraft's effect codec also keeps the ambient,
     * particle and icon flags and any hidden effect.
     */
    private static final Codec<MobEffectInstance> EFFECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            BuiltInRegistries.MOB_EFFECT.byNameCodec().xmap(BuiltInRegistries.MOB_EFFECT::wrapAsHolder, Holder::value).fieldOf("id").forGetter(MobEffectInstance::getEffect),
            Codec.INT.optionalFieldOf("duration", 0).forGetter(MobEffectInstance::getDuration),
            Codec.INT.optionalFieldOf("amplifier", 0).forGetter(MobEffectInstance::getAmplifier)
    ).apply(i, (effect, duration, amplifier) -> new MobEffectInstance(effect, duration, amplifier)));
    public static final Codec<PotionContents> CODEC = RecordCodecBuilder.create(i -> i.group(
            BuiltInRegistries.POTION.byNameCodec().xmap(BuiltInRegistries.POTION::wrapAsHolder, Holder::value).optionalFieldOf("potion").forGetter(PotionContents::potion),
            Codec.INT.optionalFieldOf("custom_color").forGetter(PotionContents::customColor),
            EFFECT_CODEC.listOf().optionalFieldOf("custom_effects", List.of()).forGetter(PotionContents::customEffects)
    ).apply(i, PotionContents::new));
    public static final StreamCodec<ByteBuf, PotionContents> STREAM_CODEC = ByteBufCodecs.TAG.map(
            tag -> CODEC.decode(NbtOps.INSTANCE, tag).result().map(Pair::getFirst).orElse(EMPTY),
            contents -> CODEC.encode(contents, NbtOps.INSTANCE, NbtOps.INSTANCE.empty()).result().orElseThrow());

    public PotionContents(Holder<Potion> potion) {
        this(Optional.of(potion), Optional.empty(), List.of());
    }

    public Iterable<MobEffectInstance> getAllEffects() {
        List<MobEffectInstance> all = new ArrayList<>();
        potion.ifPresent(p -> all.addAll(p.value().getEffects()));
        all.addAll(customEffects);
        return all;
    }

    public int getColor() {
        return customColor.orElseGet(() -> getColorOptional(getAllEffects()).orElse(BASE_POTION_COLOR));
    }

    private static Optional<Integer> getColorOptional(Iterable<MobEffectInstance> effects) {
        int r = 0, g = 0, b = 0, n = 0;
        // Every effect counts here, where Minecraft leaves effects without visible particles out
        // of the colour.
        for (MobEffectInstance e : effects) {
            int c = e.getEffect().value().getColor();
            int w = e.getAmplifier() + 1;
            r += w * (c >> 16 & 255);
            g += w * (c >> 8 & 255);
            b += w * (c & 255);
            n += w;
        }
        return n == 0 ? Optional.empty() : Optional.of(0xFF000000 | (r / n) << 16 | (g / n) << 8 | (b / n));
    }

    /**
     * Lines carry no colour and no attribute-modifier section is added, unlike Minecraft's
     * tooltip, which styles each effect by its category.
     */
    public void addPotionTooltip(Consumer<Component> out, float durationFactor, float ticksPerSecond) {
        boolean any = false;
        for (MobEffectInstance e : getAllEffects()) {
            any = true;
            Component line = Component.translatable(e.getEffect().value().getDescriptionId());
            if (e.getAmplifier() > 0) line = Component.translatable("potion.withAmplifier", line, Component.translatable("potion.potency." + e.getAmplifier()));
            if (e.getDuration() > 20) {
                int ticks = (int) (e.getDuration() * durationFactor);
                int secs = (int) (ticks / ticksPerSecond);
                line = Component.translatable("potion.withDuration", line, Component.literal(String.format("%d:%02d", secs / 60, secs % 60)));
            }
            out.accept(line);
        }
        if (!any) out.accept(Component.translatable("effect.none"));
    }
}
