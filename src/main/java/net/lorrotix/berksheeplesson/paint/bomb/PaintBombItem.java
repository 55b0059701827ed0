/*
 * Holds a thrown paint pot whose colour is an RGB int stored under the "Colour" key of the stack's
 * custom data. of() writes that colour and colourOf() reads it back, and both mask it to 24 bits.
 * Using the item plays a throw sound and, on the server only, launches a ThrownPaintBomb carrying
 * one copy of the stack. On both sides it then starts a short cooldown and takes one from the
 * stack. The tooltip shows a swatch and hex code of the same colour.
 */
package net.lorrotix.berksheeplesson.paint.bomb;

import java.util.List;

import net.lorrotix.berksheeplesson.paint.mix.PaintMixing;
import net.lorrotix.berksheeplesson.util.StackTag;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * A pot of paint thrown by hand.
 *
 * <p>The colour is a single solid RGB value kept in the item's custom data.
 */
public class PaintBombItem extends Item {
    public static final String COLOUR = "Colour";

    /** Throw velocity multiplier. */
    private static final float THROW_SPEED = 1.5F;

    public PaintBombItem(Properties properties) {
        super(properties);
    }

    /**
     * A stack with no tag, or a tag without the key, reads as white 0xFFFFFF. The mask drops any
     * top byte, so a stored 0xFF112233 reads as 0x112233.
     */
    public static int colourOf(ItemStack stack) {
        return StackTag.hasTag(stack) && StackTag.getTag(stack).contains(COLOUR)
                ? StackTag.getTag(stack).getInt(COLOUR) & 0xFFFFFF : 0xFFFFFF;
    }

    public static ItemStack of(Item item, int rgb, int count) {
        ItemStack stack = new ItemStack(item, count);
        // The colour is masked on the way in as well, so the stored int never carries alpha bits.
        StackTag.getOrCreateTag(stack).putInt(COLOUR, rgb & 0xFFFFFF);
        return stack;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The pitch is 0.4 divided by a random value between 0.8 and 1.2, so it falls between
        // about 0.33 and 0.5.
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.SNOWBALL_THROW, SoundSource.PLAYERS, 0.5F,
                0.4F / (level.getRandom().nextFloat() * 0.4F + 0.8F));

        if (!level.isClientSide) {
            ThrownPaintBomb bomb = new ThrownPaintBomb(level, player);
            // The bomb gets its own one-item copy, so the colour goes with it even after the held
            // stack shrinks below.
            bomb.setItem(stack.copyWithCount(1));
            bomb.shootFromRotation(player, player.getXRot(), player.getYRot(),
                    0.0F, THROW_SPEED, 1.0F);
            // Carry the vehicle's own motion on to the bomb.
            Entity vehicle = player.getVehicle();
            // The vehicle's current position minus its previous-tick position gives its motion per
            // tick, and that motion is added to the bomb's velocity.
            if (vehicle != null)
                bomb.setDeltaMovement(bomb.getDeltaMovement().add(
                        vehicle.getX() - vehicle.xo, vehicle.getY() - vehicle.yo,
                        vehicle.getZ() - vehicle.zo));
            level.addFreshEntity(bomb);
        }

        // The cooldown of 4 ticks and the shrink run on both client and server, so the client's
        // view of the hand stays in step with the server.
        player.getCooldowns().addCooldown(this, 4);
        if (!player.getAbilities().instabuild) stack.shrink(1);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext tooltipContext,
                                List<Component> tooltip, TooltipFlag flag) {
        int rgb = colourOf(stack);
        // The square glyph is tinted with the bomb's own colour, followed by its hex code in gray.
        MutableComponent line = Component.literal("\u25A0 ")
                .withStyle(style -> style.withColor(rgb))
                .append(Component.literal(PaintMixing.hex(rgb))
                        .withStyle(ChatFormatting.GRAY));
        tooltip.add(line);
        tooltip.add(Component.translatable("item.berksheepmod.paint_bomb.tip")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
