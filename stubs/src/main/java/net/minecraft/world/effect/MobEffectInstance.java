// Stand-in for Minecraft's MobEffectInstance (1.21.1 API, NeoForge 21.1): only what berksheepmod calls.
package net.minecraft.world.effect;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.EffectCure;

/**
 * Tracks one effect's amplifier, remaining ticks and display flags; tick counts the ticks down and
 * runs the effect, and update merges in a reapplied copy.
 */
public class MobEffectInstance implements Comparable<MobEffectInstance> {
    public static final int INFINITE_DURATION = -1;
    private final Holder<MobEffect> effect;
    private int duration;
    private int amplifier;
    private boolean ambient, visible, showIcon;
    private final Set<EffectCure> cures = new HashSet<>();
    private boolean curesFilled;

    public MobEffectInstance(Holder<MobEffect> effect) { this(effect, 0, 0); }
    public MobEffectInstance(Holder<MobEffect> effect, int duration) { this(effect, duration, 0); }
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true); }
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = Math.max(0, Math.min(amplifier, 255));
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }
    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon);
        cures.addAll(other.getCures());
        curesFilled = true;
    }

    public Holder<MobEffect> getEffect() { return effect; }
    public int getDuration() { return duration; }
    public int getAmplifier() { return amplifier; }
    public boolean isAmbient() { return ambient; }
    public boolean isVisible() { return visible; }
    public boolean showIcon() { return showIcon; }
    public int mapDuration(it.unimi.dsi.fastutil.ints.Int2IntFunction mapper) { return isInfiniteDuration() || duration == 0 ? duration : mapper.get(duration); }
    public boolean isInfiniteDuration() { return duration == INFINITE_DURATION; }
    /** What cures this effect: the effect's default cures (filled the first time they are asked for), plus any added. */
    public Set<EffectCure> getCures() {
        if (!curesFilled) {
            curesFilled = true;
            effect.value().fillEffectCures(cures, this);
        }
        return cures;
    }

    /**
     * Merges only amplifier and duration; Minecraft's update also takes on changed ambient,
     * visible and showIcon flags and keeps a weaker, longer effect as a hidden one.
     */
    public boolean update(MobEffectInstance other) {
        boolean changed = false;
        if (other.amplifier > amplifier) { amplifier = other.amplifier; duration = other.duration; changed = true; }
        else if (other.amplifier == amplifier && (other.isInfiniteDuration() || !isInfiniteDuration() && other.duration > duration)) { duration = other.duration; changed = true; }
        return changed;
    }
    // Runs one tick; false once the effect has worn off.
    public boolean tick(LivingEntity entity, Runnable onExpire) {
        // onExpire is never run and there are no hidden effects, unlike Minecraft, which runs it
        // when a hidden effect takes over.
        if (!isInfiniteDuration() && duration <= 0) return false;
        if (effect.value().shouldApplyEffectTickThisTick(duration, amplifier) && !effect.value().applyEffectTick(entity, amplifier)) return false;
        if (!isInfiniteDuration()) duration--;
        return isInfiniteDuration() || duration > 0;
    }
    public String getDescriptionId() { return effect.value().getDescriptionId(); }
    @Override
    public int compareTo(MobEffectInstance other) {
        return Integer.compare(other.amplifier, amplifier) != 0 ? Integer.compare(other.amplifier, amplifier) : Integer.compare(duration, other.duration);
    }
    @Override
    public String toString() { return getDescriptionId() + " x " + (amplifier + 1) + ", Duration: " + duration; }
}
