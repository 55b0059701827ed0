// Stand-in for Minecraft's Bee (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.animal;

import javax.annotation.Nullable;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Unlike Minecraft's Bee, this one has no hive, pollen, anger, sting or goals.
 */
public class Bee extends Animal implements FlyingAnimal {
    private static final TagKey<net.minecraft.world.item.Item> FOOD = TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace("bee_food"));
    public Bee(EntityType<? extends Bee> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean isFlying() { return !onGround(); }
    @Override
    public boolean isFood(ItemStack stack) { return stack.is(FOOD); }
    @Override
    @Nullable
    public Bee getBreedOffspring(ServerLevel level, AgeableMob otherParent) { return (Bee) getType().create(level); }
}
