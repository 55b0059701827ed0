// Stand-in for Minecraft's LootContext (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.storage.loot;

import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

public class LootContext {
    private final LootParams params;
    private final RandomSource random;
    private final HolderLookup.Provider lootDataResolver;
    private ResourceLocation queriedLootTableId;

    LootContext(LootParams params, RandomSource random, HolderLookup.Provider lootDataResolver) {
        this.params = params;
        this.random = random;
        this.lootDataResolver = lootDataResolver;
    }

    public <T> T getParamOrNull(LootContextParam<T> param) { return params.getParamOrNull(param); }
    public HolderLookup.Provider getResolver() { return lootDataResolver; }
    public RandomSource getRandom() { return random; }
    public float getLuck() { return params.getLuck(); }
    public ServerLevel getLevel() { return params.getLevel(); }
    /** NeoForge: the table whose roll the global loot modifiers are looking at. */
    public ResourceLocation getQueriedLootTableId() { return queriedLootTableId; }
    public void setQueriedLootTableId(ResourceLocation id) { if (queriedLootTableId == null) queriedLootTableId = id; }

    public static class Builder {
        private final LootParams params;

        public Builder(LootParams params) {
            this.params = params;
        }

        public ServerLevel getLevel() { return params.getLevel(); }

        public LootContext create(Optional<ResourceLocation> sequence) {
            ServerLevel level = getLevel();
            // The sequence argument is ignored and the level's random is always used. Minecraft
            // draws from the level's random sequence of that id when one is given.
            return new LootContext(params, level.getRandom(), level.registryAccess());
        }
    }
}
