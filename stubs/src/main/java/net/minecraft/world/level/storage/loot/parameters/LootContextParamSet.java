// Stand-in for Minecraft's LootContextParamSet (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.HashSet;
import java.util.Set;

/**
 * isAllowed checks the union of required and optional parameters, copied at construction.
 */
public class LootContextParamSet {
    private final Set<LootContextParam<?>> required;
    private final Set<LootContextParam<?>> all;

    LootContextParamSet(Set<LootContextParam<?>> required, Set<LootContextParam<?>> optional) {
        this.required = Set.copyOf(required);
        Set<LootContextParam<?>> both = new HashSet<>(required);
        both.addAll(optional);
        this.all = Set.copyOf(both);
    }

    public boolean isAllowed(LootContextParam<?> param) { return all.contains(param); }
    public Set<LootContextParam<?>> getRequired() { return required; }
}
