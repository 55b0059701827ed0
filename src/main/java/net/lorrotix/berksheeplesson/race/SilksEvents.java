package net.lorrotix.berksheeplesson.race;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Dressing and undressing mobs in racing silks.
 *
 * <p>Clicking a mob with racing silks in the main hand dresses it. Shift-clicking with an empty hand takes the
 * silks back off a mob the player dressed. Other interactions are left alone.
 */
@EventBusSubscriber(modid = "berksheepmod")
public final class SilksEvents {
	private SilksEvents() {
	}

	@SubscribeEvent
	public static void onInteract(PlayerInteractEvent.EntityInteract event) {
		if (event.getHand() != InteractionHand.MAIN_HAND) {
			return;
		}
		Player player = event.getEntity();
		Entity target = event.getTarget();
		ItemStack held = player.getMainHandItem();
		boolean client = player.level().isClientSide();
		if (held.getItem() instanceof RacingSilksItem) {
			if (Silks.wearing(target)) {
				return;
			}
			if (!Silks.mayDress(player, target)) {
				if (target instanceof OwnableEntity && !client) {
					player.displayClientMessage(
							Component.translatable("message.berksheepmod.silks.not_yours"), true);
				}
				return;
			}
			settle(event, client);
			if (client) {
				return;
			}
			Component colours = RacingSilksItem.coloursOf(held).isEmpty()
					? Component.translatable("item.berksheepmod.racing_silks.undyed")
					: RacingSilksItem.coloursOf(held).display();
			Silks.dress(target, player, held);
			if (!player.getAbilities().instabuild) {
				held.shrink(1);
			}
			player.level().playSound(null, target, SoundEvents.ARMOR_EQUIP_LEATHER.value(), SoundSource.NEUTRAL, 1.0F, 1.0F);
			player.displayClientMessage(
					Component.translatable("message.berksheepmod.silks.dressed", target.getDisplayName(), colours), true);
			return;
		}
		if (held.isEmpty() && player.isShiftKeyDown() && Silks.wearing(target)) {
			// Only the player who dressed the mob may take the silks off.
			if (!player.getUUID().equals(Silks.owner(target))) {
				return;
			}
			settle(event, client);
			if (client) {
				return;
			}
			player.getInventory().placeItemBackInInventory(Silks.undress(target));
			player.level().playSound(null, target, SoundEvents.ARMOR_EQUIP_LEATHER.value(), SoundSource.NEUTRAL, 1.0F, 0.8F);
		}
	}

	/** Cancel the interaction and report it as handled on both sides. */
	private static void settle(PlayerInteractEvent.EntityInteract event, boolean client) {
		event.setCanceled(true);
		event.setCancellationResult(client ? InteractionResult.SUCCESS : InteractionResult.CONSUME);
	}
}
