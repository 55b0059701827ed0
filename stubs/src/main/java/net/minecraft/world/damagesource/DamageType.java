// Stand-in for Minecraft's DamageType (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.damagesource;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Arrays;
import java.util.Locale;

public record DamageType(String msgId, DamageScaling scaling, float exhaustion, DamageEffects effects, DeathMessageType deathMessageType) {
    /** A damage_type file: message_id, scaling, exhaustion, and optionally effects and death_message_type. */
    public static final Codec<DamageType> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("message_id").forGetter(DamageType::msgId),
            named(DamageScaling.values()).fieldOf("scaling").forGetter(DamageType::scaling),
            Codec.FLOAT.fieldOf("exhaustion").forGetter(DamageType::exhaustion),
            named(DamageEffects.values()).optionalFieldOf("effects", DamageEffects.HURT).forGetter(DamageType::effects),
            named(DeathMessageType.values()).optionalFieldOf("death_message_type", DeathMessageType.DEFAULT).forGetter(DamageType::deathMessageType)
    ).apply(i, DamageType::new));

    public DamageType(String msgId, DamageScaling scaling, float exhaustion) { this(msgId, scaling, exhaustion, DamageEffects.HURT, DeathMessageType.DEFAULT); }
    public DamageType(String msgId, float exhaustion) { this(msgId, DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER, exhaustion); }

    private static <E extends Enum<E>> Codec<E> named(E[] values) {
        return Codec.STRING.comapFlatMap(s -> Arrays.stream(values).filter(v -> v.name().toLowerCase(Locale.ROOT).equals(s)).findFirst()
                .map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Unknown name: " + s)), v -> v.name().toLowerCase(Locale.ROOT));
    }
}
