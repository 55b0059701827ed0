/*
 * A sheep locked to a black fleece: the constructor and the setColor override both force black,
 * whatever colour a caller or save data passes. A held dye is refused before the usual handling
 * runs. It reports a natural coat and never falls in love.
 */
package net.lorrotix.berksheeplesson.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.level.Level;

public class NaturalBlackSheep extends BerkianSheep {
    public NaturalBlackSheep(EntityType<? extends Sheep> type, Level level) {
        super(type, level);
        // This reaches the override below, which ignores its argument and always writes black.
        this.setColor(DyeColor.BLACK);
    }

    @Override
    public boolean hasNaturalCoat() { return true; }

    @Override
    public boolean canFallInLove() { return false;
    }

    @Override
    public void setColor(DyeColor colour) { super.setColor(DyeColor.BLACK);
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (player.getItemInHand(hand).getItem() instanceof DyeItem) {
            // Has a natural coat, so dye is refused.
            if (!this.level().isClientSide)
                player.displayClientMessage(Component.translatable("message.berksheepmod.sheep.natural_fleece"), true);
            // Returning a result here means super.mobInteract is never reached for a dye. The
            // message is sent only from the server, so the player sees it once.
            return InteractionResult.sidedSuccess(this.level().isClientSide);
        }
        return super.mobInteract(player, hand);
    }
}
