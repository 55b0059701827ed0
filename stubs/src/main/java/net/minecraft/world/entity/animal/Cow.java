// Stand-in for Minecraft's Cow (1.21.1 API): only what berksheepmod's jobs go through.
package net.minecraft.world.entity.animal;

import javax.annotation.Nullable;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Unlike Minecraft's Cow, this one registers no goals and gives no milk when clicked with a
 * bucket.
 */
public class Cow extends Animal {
    private static final TagKey<net.minecraft.world.item.Item> FOOD = TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace("cow_food"));

    public Cow(EntityType<? extends Cow> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 10.0).add(Attributes.MOVEMENT_SPEED, 0.2F);
    }

    @Override
    public boolean isFood(ItemStack stack) { return stack.is(FOOD); }
    @Override
    @Nullable
    public Cow getBreedOffspring(ServerLevel level, AgeableMob otherParent) { return (Cow) getType().create(level); }
}
