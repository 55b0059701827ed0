// Stand-in for Minecraft's Wolf (1.21.1 API): only what berksheepmod calls, with the vanilla goals and taming its code relies on.
package net.minecraft.world.entity.animal;

import javax.annotation.Nullable;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.SitWhenOrderedToGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NonTameRandomTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Wolf extends TamableAnimal implements NeutralMob {
    private static final TagKey<net.minecraft.world.item.Item> FOOD = TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace("wolf_food"));
    public Wolf(EntityType<? extends Wolf> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes().add(Attributes.MOVEMENT_SPEED, 0.3F).add(Attributes.MAX_HEALTH, 8.0).add(Attributes.ATTACK_DAMAGE, 4.0);
    }

    @Override
    protected void registerGoals() {
        // Unlike Minecraft's Wolf, no panic, leap, beg or llama-avoiding goal is registered. Hurt
        // wolves alert no others, and the targets lack owner defence, player anger, rabbits,
        // turtles and skeletons.
        goalSelector.addGoal(1, new FloatGoal(this));
        goalSelector.addGoal(2, new SitWhenOrderedToGoal(this));
        goalSelector.addGoal(5, new MeleeAttackGoal(this, 1.0, true));
        goalSelector.addGoal(6, new FollowOwnerGoal(this, 1.0, 10.0F, 2.0F));
        goalSelector.addGoal(7, new BreedGoal(this, 1.0));
        goalSelector.addGoal(8, new WaterAvoidingRandomStrollGoal(this, 1.0));
        goalSelector.addGoal(10, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(10, new RandomLookAroundGoal(this));
        targetSelector.addGoal(3, new HurtByTargetGoal(this));
        // Wild wolves hunt vanilla sheep, rabbits and foxes.
        targetSelector.addGoal(5, new NonTameRandomTargetGoal<>(this, Animal.class, false,
                e -> e.getType() == EntityType.SHEEP || e.getType() == EntityType.FOX));
    }

    @Override
    protected void applyTamingSideEffects() {
        var health = getAttribute(Attributes.MAX_HEALTH);
        if (health != null) health.setBaseValue(isTame() ? 40.0 : 8.0);
        if (isTame()) setHealth(getMaxHealth());
    }
    // The owner's empty-handed click makes a tame wolf sit or stand.
    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Nothing in this method tames with a bone, heals with food or dyes a collar, which
        // Minecraft's Wolf does here.
        InteractionResult result = super.mobInteract(player, hand);
        if (isTame() && !result.consumesAction() && isOwnedBy(player) && !level().isClientSide) {
            setOrderedToSit(!isOrderedToSit());
            jumping = false;
            navigation.stop();
            setTarget((LivingEntity) null);
            return InteractionResult.SUCCESS_NO_ITEM_USED;
        }
        return result;
    }

    @Override
    public boolean isFood(ItemStack stack) { return stack.is(FOOD); }
    @Override
    @Nullable
    public Wolf getBreedOffspring(ServerLevel level, AgeableMob otherParent) { return (Wolf) getType().create(level); }
}
