// Stand-in for Minecraft's RandomizableContainerBlockEntity (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.block.state.BlockState;

/** A container that remembers a loot table to fill it from. */
public abstract class RandomizableContainerBlockEntity extends BaseContainerBlockEntity {
    /**
     * Only kept and saved here. No code here fills slots from it, unlike Minecraft, which unpacks
     * it when the container is opened or used.
     */
    protected ResourceKey<LootTable> lootTable;
    protected long lootTableSeed;

    protected RandomizableContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    public boolean tryLoadLootTable(CompoundTag tag) {
        if (!tag.contains("LootTable")) return false;
        lootTable = ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.parse(tag.getString("LootTable")));
        lootTableSeed = tag.getLong("LootTableSeed");
        return true;
    }
    public boolean trySaveLootTable(CompoundTag tag) {
        if (lootTable == null) return false;
        tag.putString("LootTable", lootTable.location().toString());
        if (lootTableSeed != 0L) tag.putLong("LootTableSeed", lootTableSeed);
        return true;
    }
}
