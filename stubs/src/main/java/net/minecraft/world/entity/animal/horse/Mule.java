// Stand-in for Minecraft's Mule (1.21.1 API): only what berksheepmod's jobs go through.
package net.minecraft.world.entity.animal.horse;

import javax.annotation.Nullable;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Extends AbstractHorse directly, not AbstractChestedHorse as in the game.
 */
public class Mule extends AbstractHorse {
    public Mule(EntityType<? extends Mule> type, Level level) {
        super(type, level);
    }

    @Override
    @Nullable
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent) { return (AgeableMob) getType().create(level); }
}
