// Stand-in for Minecraft's TreeGrower (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.block.grower;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

/** Picks a tree feature for a sapling and places it where the sapling stood. */
public final class TreeGrower {
    private final String name;
    private final Optional<ResourceKey<ConfiguredFeature<?, ?>>> megaTree;
    private final Optional<ResourceKey<ConfiguredFeature<?, ?>>> tree;
    private final Optional<ResourceKey<ConfiguredFeature<?, ?>>> flowers;

    public TreeGrower(String name, Optional<ResourceKey<ConfiguredFeature<?, ?>>> megaTree,
            Optional<ResourceKey<ConfiguredFeature<?, ?>>> tree, Optional<ResourceKey<ConfiguredFeature<?, ?>>> flowers) {
        this.name = name; this.megaTree = megaTree; this.tree = tree; this.flowers = flowers;
    }

    public boolean growTree(ServerLevel level, ChunkGenerator generator, BlockPos pos, BlockState state, RandomSource random) {
        // Takes the flower tree on a 10% roll and the mega tree only when no plain tree is set,
        // unlike Minecraft, which uses flowers only near flowers and first tries mega trees on 2x2
        // saplings.
        Optional<ResourceKey<ConfiguredFeature<?, ?>>> key = flowers.isPresent() && random.nextFloat() < 0.1F ? flowers : tree.isPresent() ? tree : megaTree;
        if (key.isEmpty()) return false;
        var feature = level.registryAccess().registryOrThrow(Registries.CONFIGURED_FEATURE).getHolder(key.get());
        if (feature.isEmpty()) return false;
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_NONE);
        if (feature.get().value().place(level, generator, random, pos)) return true;
        level.setBlock(pos, state, Block.UPDATE_NONE);
        return false;
    }

    @Override public String toString() { return name; }
}
