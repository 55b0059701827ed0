// Stand-in for Minecraft's DamageType (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.damagesource;

public record DamageType(String msgId, DamageScaling scaling, float exhaustion, DamageEffects effects, DeathMessageType deathMessageType) {
    public DamageType(String msgId, DamageScaling scaling, float exhaustion) { this(msgId, scaling, exhaustion, DamageEffects.HURT, DeathMessageType.DEFAULT); }
    public DamageType(String msgId, float exhaustion) { this(msgId, DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER, exhaustion); }
}
