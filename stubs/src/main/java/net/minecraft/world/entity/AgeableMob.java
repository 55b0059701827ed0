// Stand-in for Minecraft's AgeableMob (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * Counts an age in ticks toward zero on the server, where below zero means baby, and rolls for
 * babies in spawn groups.
 */
public abstract class AgeableMob extends PathfinderMob {
    protected int age;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }

    @Nullable
    public abstract AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent);

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, @Nullable SpawnGroupData groupData) {
        if (groupData == null) groupData = new AgeableMobGroupData(true);
        AgeableMobGroupData data = (AgeableMobGroupData) groupData;
        if (data.isShouldSpawnBaby() && data.getGroupSize() > 0 && level.getRandom().nextFloat() <= data.getBabySpawnChance()) setAge(-24000);
        data.increaseGroupSizeByOne();
        return super.finalizeSpawn(level, difficulty, spawnType, groupData);
    }

    public int getAge() { return age; }
    public void setAge(int age) { this.age = age; }
    /**
     * Clamps only when a negative age crosses zero; Minecraft's ageUp clamps any result above zero
     * to zero, so a positive age ends at zero there but grows here.
     */
    public void ageUp(int seconds) {
        int old = age;
        age += seconds * 20;
        if (old < 0 && age > 0) age = 0;
    }
    @Override
    public boolean isBaby() { return age < 0; }
    public void setBaby(boolean baby) { setAge(baby ? -24000 : 0); }
    @Override
    public void aiStep() {
        super.aiStep();
        if (isAlive() && !level().isClientSide) {
            if (age < 0) age++;
            else if (age > 0) age--;
        }
    }

    public static class AgeableMobGroupData implements SpawnGroupData {
        private int groupSize;
        private final boolean shouldSpawnBaby;
        private final float babySpawnChance;

        public AgeableMobGroupData(boolean shouldSpawnBaby, float babySpawnChance) {
            this.shouldSpawnBaby = shouldSpawnBaby;
            this.babySpawnChance = babySpawnChance;
        }
        public AgeableMobGroupData(boolean shouldSpawnBaby) { this(shouldSpawnBaby, 0.05F); }
        public AgeableMobGroupData(float babySpawnChance) { this(true, babySpawnChance); }

        public int getGroupSize() { return groupSize; }
        public void increaseGroupSizeByOne() { groupSize++; }
        public boolean isShouldSpawnBaby() { return shouldSpawnBaby; }
        public float getBabySpawnChance() { return babySpawnChance; }
    }
}
