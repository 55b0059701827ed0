// Stand-in for Minecraft's GlowSquid (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity;

import net.minecraft.world.entity.animal.Squid;
import net.minecraft.world.level.Level;

public class GlowSquid extends Squid {
    public GlowSquid(EntityType<? extends GlowSquid> type, Level level) {
        super(type, level);
    }

    /** Deep and dark: in water at least 33 blocks below sea level, where no light reaches. */
    public static boolean checkGlowSquidSpawnRules(EntityType<? extends net.minecraft.world.entity.LivingEntity> type, net.minecraft.world.level.ServerLevelAccessor level,
                                                   MobSpawnType spawnType, net.minecraft.core.BlockPos pos, net.minecraft.util.RandomSource random) {
        return pos.getY() <= level.getSeaLevel() - 33 && level.getRawBrightness(pos, 0) == 0
                && level.getBlockState(pos).is(net.minecraft.world.level.block.Blocks.WATER);
    }
}
