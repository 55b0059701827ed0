// Stand-in for Minecraft's Chicken (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.animal;

import javax.annotation.Nullable;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowParentGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.level.Level;

public class Chicken extends Animal {
    private static final TagKey<net.minecraft.world.item.Item> FOOD = TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace("chicken_food"));
    public float flap, flapSpeed, oFlapSpeed, oFlap;
    public float flapping = 1.0F;
    /**
     * Neither this countdown nor the jockey flag is saved, unlike in Minecraft's Chicken, so after
     * a reload the constructor's fresh random count applies.
     */
    public int eggTime;
    public boolean isChickenJockey;

    public Chicken(EntityType<? extends Chicken> type, Level level) {
        super(type, level);
        eggTime = random.nextInt(6000) + 6000;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 4.0).add(Attributes.MOVEMENT_SPEED, 0.25);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new PanicGoal(this, 1.4));
        goalSelector.addGoal(2, new BreedGoal(this, 1.0));
        goalSelector.addGoal(3, new TemptGoal(this, 1.0, stack -> stack.is(FOOD), false));
        goalSelector.addGoal(4, new FollowParentGoal(this, 1.1));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 1.0));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 6.0F));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }
    public boolean isChickenJockey() { return isChickenJockey; }
    public void setChickenJockey(boolean jockey) { isChickenJockey = jockey; }
    @Override
    public boolean isFood(ItemStack stack) { return stack.is(FOOD); }
    @Override
    @Nullable
    public Chicken getBreedOffspring(ServerLevel level, AgeableMob otherParent) { return (Chicken) getType().create(level); }
    @Override
    public void aiStep() {
        super.aiStep();
        oFlap = flap;
        oFlapSpeed = flapSpeed;
        // Falling is not slowed here, while Minecraft's Chicken scales its downward speed by 0.6
        // each airborne tick.
        flapSpeed += (onGround() ? -1.0F : 4.0F) * 0.3F;
        flapSpeed = Math.max(0.0F, Math.min(1.0F, flapSpeed));
        if (!onGround() && flapping < 1.0F) flapping = 1.0F;
        flapping *= 0.9F;
        flap += flapping * 2.0F;
        // A grown hen lays an egg each time her countdown runs out, then starts a new one.
        if (!level().isClientSide && isAlive() && !isBaby() && !isChickenJockey() && --eggTime <= 0) {
            // No egg-laying sound plays here, unlike in Minecraft's Chicken.
            spawnAtLocation(net.minecraft.world.item.Items.EGG);
            gameEvent(net.minecraft.world.level.gameevent.GameEvent.ENTITY_PLACE);
            eggTime = random.nextInt(6000) + 6000;
        }
    }
}
