// Stand-in for Minecraft's TreeFeature (1.21.1 API): the game's tree feature, plainly.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;

/**
 * A plain tree: a trunk of the configured height (one or two by two) on ground set to the dirt state, and a round
 * crown of leaves about its top. Nothing is placed unless the trunk's space is free.
 */
public class TreeFeature extends Feature<TreeConfiguration> {
    public TreeFeature(Codec<TreeConfiguration> codec) { super(codec); }

    @Override
    public boolean place(FeaturePlaceContext<TreeConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        TreeConfiguration config = context.config();
        BlockPos origin = context.origin();
        TreeConfiguration.Trunk trunk = config.trunkPlacer();
        int height = trunk.baseHeight() + random.nextInt(trunk.heightRandA() + 1) + random.nextInt(trunk.heightRandB() + 1);
        int width = trunk.wide() ? 2 : 1;
        if (origin.getY() <= level.getMinBuildHeight() || origin.getY() + height + 2 >= level.getMaxBuildHeight()) return false;
        for (int dx = 0; dx < width; dx++) {
            for (int dz = 0; dz < width; dz++) {
                for (int y = 0; y < height; y++) {
                    var state = level.getBlockState(origin.offset(dx, y, dz));
                    if (!state.isAir() && !state.canBeReplaced()) return false;
                }
            }
        }
        int radius = Math.max(2, config.foliageRadius().sample(random) + width);
        BlockPos top = origin.above(height);
        for (BlockPos at : BlockPos.betweenClosed(top.offset(-radius, -2, -radius), top.offset(radius + width - 1, 1, radius + width - 1))) {
            double dx = at.getX() - top.getX() - (width - 1) / 2.0, dy = at.getY() - top.getY() + 0.5, dz = at.getZ() - top.getZ() - (width - 1) / 2.0;
            if (dx * dx + dz * dz + dy * dy * 2 <= radius * radius + 1 && level.getBlockState(at).isAir()) level.setBlock(at, config.foliage(), 19);
        }
        for (int dx = 0; dx < width; dx++) {
            for (int dz = 0; dz < width; dz++) {
                level.setBlock(origin.offset(dx, -1, dz), config.dirt(), 19);
                for (int y = 0; y < height; y++) level.setBlock(origin.offset(dx, y, dz), config.trunk(), 19);
            }
        }
        return true;
    }
}
