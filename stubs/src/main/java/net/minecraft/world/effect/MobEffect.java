// Stand-in for Minecraft's MobEffect (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.effect;

import javax.annotation.Nullable;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;
    @Nullable private String descriptionId;

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public boolean applyEffectTick(LivingEntity entity, int amplifier) { return true; }
    public void applyInstantenousEffect(@Nullable Entity source, @Nullable Entity indirectSource, LivingEntity entity, int amplifier, double health) {
        applyEffectTick(entity, amplifier);
    }
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) { return false; }
    public boolean isInstantenous() { return false; }
    /** The cures an instance of this effect gets by default (NeoForge): milk cures every effect. */
    public void fillEffectCures(java.util.Set<net.neoforged.neoforge.common.EffectCure> cures, MobEffectInstance instance) {
        // Adds only MILK, unlike NeoForge, whose version adds all of EffectCures.DEFAULT_CURES
        // (milk and a totem of undying) and also honey for poison.
        cures.add(net.neoforged.neoforge.common.EffectCures.MILK);
    }
    public MobEffectCategory getCategory() { return category; }
    public int getColor() { return color; }
    public String getDescriptionId() {
        if (descriptionId == null) { var id = BuiltInRegistries.MOB_EFFECT.getKey(this); descriptionId = "effect." + id.getNamespace() + "." + id.getPath().replace('/', '.'); }
        return descriptionId;
    }
}
