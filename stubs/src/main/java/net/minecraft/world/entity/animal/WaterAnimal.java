// Stand-in for Minecraft's WaterAnimal (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.animal;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

public abstract class WaterAnimal extends PathfinderMob {
    protected WaterAnimal(EntityType<? extends WaterAnimal> type, Level level) {
        super(type, level);
    }

    /**
     * Air is kept in this private field, not in the entity's own air supply that Minecraft's
     * WaterAnimal uses.
     */
    private int airSupply = 300;

    @Override
    public boolean canBreatheUnderwater() { return true; }
    // Out of water it runs out of air and then drowns.
    @Override
    public void baseTick() {
        super.baseTick();
        if (!isAlive() || level().isClientSide) return;
        // Bubble columns do not refill air here, unlike in Minecraft.
        if (isInWater()) airSupply = 300;
        else if (--airSupply <= -20) {
            airSupply = 0;
            hurt(damageSources().drown(), 2.0F);
        }
    }

    /** In water there is room wherever nothing else stands. */
    @Override
    public boolean checkSpawnObstruction(net.minecraft.world.level.LevelReader level) { return level.isUnobstructed(this); }

    public static boolean checkSurfaceWaterAnimalSpawnRules(EntityType<? extends WaterAnimal> type, LevelAccessor level, MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        int sea = level.getSeaLevel();
        return pos.getY() >= sea - 13 && pos.getY() <= sea
                && level.getFluidState(pos.below()).is(FluidTags.WATER) && level.getBlockState(pos.above()).is(net.minecraft.world.level.block.Blocks.WATER);
    }
}
