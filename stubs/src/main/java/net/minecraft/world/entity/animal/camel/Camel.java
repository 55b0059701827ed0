// Stand-in for Minecraft's Camel (1.21.1 API): only what berksheepmod's jobs go through.
package net.minecraft.world.entity.animal.camel;

import javax.annotation.Nullable;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.level.Level;

/**
 * Built on plain mob attributes, lacking the horse base and jump strength the game's camel adds.
 */
public class Camel extends AbstractHorse {
    public Camel(EntityType<? extends Camel> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 32.0).add(Attributes.MOVEMENT_SPEED, 0.09F);
    }

    @Override
    @Nullable
    public Camel getBreedOffspring(ServerLevel level, AgeableMob otherParent) { return (Camel) getType().create(level); }
}
