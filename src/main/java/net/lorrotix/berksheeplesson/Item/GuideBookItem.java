/*
 * Right-click opens the guide screen, but only when running on the client, and the tooltip shows a
 * single grey hint line. The nested listener hands each server player the book on login unless a
 * flag in the player's persistent data is already set. It sets that flag before giving the book,
 * and drops the book at the player's feet when the inventory cannot take it.
 */
package net.lorrotix.berksheeplesson.Item;

import java.util.List;

import net.lorrotix.berksheeplesson.Item.client.GuideScreen;
import net.lorrotix.berksheeplesson.util.DistExecutor;
import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * The Berkian Field Guide — right-click opens the in-game guide screen.
 * Every player is given one on their first login.
 */
public class GuideBookItem extends Item {

    public GuideBookItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player,
                                                  InteractionHand hand) {
        // the screen lives in client code
        if (level.isClientSide) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> GuideScreen::open);
        }
        // Reports success on the client and consume on the server, so both sides agree the use
        // went through.
        return InteractionResultHolder.sidedSuccess(
                player.getItemInHand(hand), level.isClientSide());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.berksheepmod.berkian_guide.hint")
                .withStyle(ChatFormatting.GRAY));
    }

    /**
     * Gives each player the guide once, on their first login. If their
     * inventory is full, the book drops at their feet.
     */
    @EventBusSubscriber(modid = "berksheepmod")
    public static final class FirstJoin {

        private static final String GIVEN = "berksheepmod:got_guide";

        private FirstJoin() {}

        @SubscribeEvent
        public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
            // Client-side login events carry no server player and are skipped, so the book is only
            // given on the server.
            if (!(event.getEntity() instanceof ServerPlayer player)) return;
            CompoundTag data = player.getPersistentData();
            // When the key is absent this returns a fresh tag that is not attached to the data
            // yet.
            CompoundTag kept = data.getCompound("PlayerPersisted");
            if (kept.getBoolean(GIVEN)) return;
            kept.putBoolean(GIVEN, true);
            // Needed on a first login: without it the flag would live only in the detached fresh
            // tag, and the book would be given again on every login.
            data.put("PlayerPersisted", kept);
            ItemStack guide = new ItemStack(ModItems.BERKIAN_GUIDE.get());
            // addItem returns false when the stack did not fit, so the book is dropped instead of
            // being lost.
            if (!player.addItem(guide)) {
                player.drop(guide, false);
            }
        }
    }
}
