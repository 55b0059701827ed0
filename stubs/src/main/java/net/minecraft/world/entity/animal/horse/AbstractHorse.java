// Stand-in for Minecraft's AbstractHorse (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.animal.horse;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class AbstractHorse extends Animal implements OwnableEntity {
    @Nullable private UUID owner;

    protected AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) {
        super(type, level);
    }

    @Override
    @Nullable public UUID getOwnerUUID() { return owner; }
    public void setOwnerUUID(@Nullable UUID owner) { this.owner = owner; }
    @Override
    public boolean isFood(ItemStack stack) { return false; }

    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createBaseHorseAttributes() {
        return net.minecraft.world.entity.Mob.createMobAttributes().add(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH, 53.0)
                .add(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED, 0.225F);
    }
    // A grown mount with no rider takes the player on its back.
    @Override
    public net.minecraft.world.InteractionResult mobInteract(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        // Held items and shift-clicks are ignored; the game first tries the item and opens a tamed
        // mount's inventory.
        if (isVehicle() || isBaby()) return super.mobInteract(player, hand);
        if (!level().isClientSide) {
            player.setYRot(getYRot());
            player.setXRot(getXRot());
            player.startRiding(this);
        }
        return net.minecraft.world.InteractionResult.sidedSuccess(level().isClientSide);
    }
    @Override
    @Nullable
    public net.minecraft.world.entity.LivingEntity getControllingPassenger() {
        // No saddle is needed here, unlike the game.
        return getFirstPassenger() instanceof net.minecraft.world.entity.player.Player rider ? rider : null;
    }
}
