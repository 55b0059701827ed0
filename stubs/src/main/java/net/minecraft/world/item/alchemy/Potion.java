// Stand-in for Minecraft's Potion (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.item.alchemy;

import java.util.List;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffectInstance;

public class Potion {
    private final String name;
    private final List<MobEffectInstance> effects;

    public Potion(MobEffectInstance... effects) {
        this(null, effects);
    }

    public Potion(String name, MobEffectInstance... effects) {
        this.name = name;
        this.effects = List.of(effects);
    }

    public List<MobEffectInstance> getEffects() { return effects; }

    public static String getName(Optional<Holder<Potion>> potion, String prefix) {
        if (potion.isPresent()) {
            String name = potion.get().value().name;
            if (name != null) return prefix + name;
        }
        // Unnamed potions give "empty" here; Minecraft uses their registry key's path when one
        // exists.
        return prefix + "empty";
    }

    @Override public String toString() { return name == null ? "Potion" + effects : name; }
}
