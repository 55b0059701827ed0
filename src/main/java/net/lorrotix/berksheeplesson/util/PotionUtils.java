package net.lorrotix.berksheeplesson.util;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;

/**
 * Potion helpers over the {@link PotionContents} data component a stack holds.
 */
public final class PotionUtils
{
	/**
	 * A sentinel compared by identity in setPotion. A different Potion with no effects is not
	 * treated as EMPTY.
	 */
	public static final Potion EMPTY = new Potion(new MobEffectInstance[0]);

	private PotionUtils() {}

	/** The stack's potion, or {@link #EMPTY} if it has no potion contents or they name no potion. */
	public static Potion getPotion(ItemStack stack)
	{
		PotionContents contents = stack.get(DataComponents.POTION_CONTENTS);

		// Only the base potion is read here. Custom effects on the stack are ignored.
		return contents == null ? EMPTY : contents.potion().map(Holder::value).orElse(EMPTY);
	}

	/** Brews {@code potion} into the stack; anything null or {@link #EMPTY} removes its potion contents. */
	public static ItemStack setPotion(ItemStack stack, Potion potion)
	{
		if (potion == null || potion == EMPTY)
			stack.remove(DataComponents.POTION_CONTENTS);
		else
			stack.set(DataComponents.POTION_CONTENTS, new PotionContents(BuiltInRegistries.POTION.wrapAsHolder(potion)));

		return stack;
	}

	/** The stack's liquid colour. */
	public static int getColor(ItemStack stack)
	{
		// Stacks without the component get PotionContents.EMPTY's colour rather than failing.
		return stack.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY).getColor();
	}

	/** Every effect the stack's potion contents hold, the potion's own and custom ones alike. */
	public static List<MobEffectInstance> getMobEffects(ItemStack stack)
	{
		// A fresh mutable list, so callers can add to it without touching the stack.
		List<MobEffectInstance> effects = new ArrayList<>();

		stack.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY)
			.getAllEffects().forEach(effects::add);

		return effects;
	}

	/** Appends the stack's effect descriptions to a tooltip: {@code durationFactor} stretches
	 *  or shrinks the printed durations. */
	public static void addPotionTooltip(ItemStack stack, List<Component> lines, float durationFactor)
	{
		// 20 is ticks per second, turning tick durations into seconds in the printed lines.
		stack.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY)
			.addPotionTooltip(lines::add, durationFactor, 20.0F);
	}
}
