// Stand-in for net.neoforged.neoforge.common.EffectCures (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.common;

public class EffectCures {
    public static final EffectCure MILK = EffectCure.get("milk");
}
