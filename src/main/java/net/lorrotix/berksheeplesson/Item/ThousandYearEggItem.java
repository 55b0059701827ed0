package net.lorrotix.berksheeplesson.Item;

import java.util.ArrayList;
import java.util.List;

import net.lorrotix.berksheeplesson.potion.CabbageWater;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.EffectCures;

public class ThousandYearEggItem extends Item {

    public ThousandYearEggItem(Properties properties) {
        super(properties);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity eater) {
        // Super runs first so the stack is consumed before curse, which may kill the eater.
        ItemStack left = super.finishUsingItem(stack, level, eater);
        // Effects are applied only on the server side.
        if (!level.isClientSide) {
            curse(eater);
        }
        return left;
    }

    /**
     * Ger målet alla skadliga effekter ur {@link #harmful()}: momentana
     * appliceras direkt, övriga läggs på utan tidsgräns och botas med mjölk.
     * Slutar när målet dör.
     */
    public static void curse(LivingEntity target) {
        for (MobEffect effect : harmful()) {
            try {
                if (effect.isInstantenous()) {
                    // Instant effects get no source or indirect source.
                    effect.applyInstantenousEffect(null, null, target, 0, 1.0);
                } else {
                    // Amplifier 0 — varje effekt levereras i sin minsta form.
                    MobEffectInstance lasting = new MobEffectInstance(
                            BuiltInRegistries.MOB_EFFECT.wrapAsHolder(effect), -1, 0);
                    // Mjölk botar effekten.
                    lasting.getCures().add(EffectCures.MILK);
                    target.addEffect(lasting);
                }
            } catch (RuntimeException ignored) { // effekten hoppas över; fortsätt med nästa
            }
            // Stops once the target dies, so no further effects are applied to a dead entity.
            if (!target.isAlive()) return; // målet är dött
        }
    }

    /** Alla skadliga effekter i minecraft-namnrymden, utom kålvattnets. */
    private static List<MobEffect> harmful() {
        List<MobEffect> out = new ArrayList<>();
        for (var entry : BuiltInRegistries.MOB_EFFECT.entrySet()) {
            MobEffect effect = entry.getValue();
            // Only the minecraft namespace counts, so effects from other mods are never included.
            if (!entry.getKey().location().getNamespace().equals("minecraft")) continue;
            if (effect.getCategory() != MobEffectCategory.HARMFUL) continue;
            if (effect == CabbageWater.EFFECT.get()) continue;
            out.add(effect);
        }
        return out;
    }
}
