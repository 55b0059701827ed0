// Stand-in for Minecraft's ThrownPotion (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;

public class ThrownPotion extends ThrowableItemProjectile {
    public ThrownPotion(EntityType<? extends ThrownPotion> type, Level level) {
        super(type, level);
    }
    public ThrownPotion(Level level, LivingEntity shooter) {
        super(EntityType.POTION, shooter, level);
    }
    public ThrownPotion(Level level, double x, double y, double z) {
        super(EntityType.POTION, x, y, z, level);
    }

    @Override
    protected Item getDefaultItem() { return Items.SPLASH_POTION; }
    @Override
    protected double getDefaultGravity() { return 0.05; }
    @Override
    protected void onHit(HitResult result) {
        // Only the effects are applied here: no particles, no lingering cloud and no fire put out
        // by water, as Minecraft's potion does.
        super.onHit(result);
        if (level().isClientSide) return;
        PotionContents contents = getItem().getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY);
        AABB area = getBoundingBox().inflate(4.0, 2.0, 4.0);
        for (LivingEntity target : level().getEntitiesOfClass(LivingEntity.class, area)) {
            double distSqr = distanceToSqr(target);
            if (distSqr >= 16.0) continue;
            // A directly hit entity is scaled by distance too, while Minecraft gives it full
            // strength.
            double proximity = 1.0 - Math.sqrt(distSqr) / 4.0;
            for (MobEffectInstance effect : contents.getAllEffects()) {
                if (effect.getEffect().value().isInstantenous()) {
                    effect.getEffect().value().applyInstantenousEffect(this, getOwner(), target, effect.getAmplifier(), proximity);
                } else {
                    int duration = effect.mapDuration(d -> (int) (proximity * d + 0.5));
                    if (duration > 20) target.addEffect(new MobEffectInstance(effect.getEffect(), duration, effect.getAmplifier(), effect.isAmbient(), effect.isVisible()), getOwner());
                }
            }
        }
        discard();
    }
}
