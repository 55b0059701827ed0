package net.lorrotix.berksheeplesson.potion;

import net.lorrotix.berksheeplesson.Item.PotionBombItem;
import net.lorrotix.berksheeplesson.Item.PotionBombs;
import net.lorrotix.berksheeplesson.util.PotionUtils;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.brewing.IBrewingRecipe;
import net.neoforged.neoforge.event.brewing.RegisterBrewingRecipesEvent;

/**
 * Brewing of the bombs themselves: a potion bomb put in a brewing stand is
 * changed the way a bottle of its potion would be.
 * <p>
 * Vanilla's own recipes for a bottle do the work. Dragon breath is handled
 * here instead: it makes a bomb lingering with its potion untouched.
 * <p>
 * <strong>Gunpowder is refused, deliberately.</strong>
 */
public final class PotionBombBrewing implements IBrewingRecipe
{
	private PotionBombBrewing() {}

	/**
	 * Does nothing; the recipe is added by {@link Registration}.
	 */
	public static void register() {}

	@EventBusSubscriber(modid = "berksheepmod")
	public static final class Registration
	{
		@SubscribeEvent
		public static void onBrewing(RegisterBrewingRecipesEvent event)
		{
			event.getBuilder().addRecipe(new PotionBombBrewing());
		}
	}

	/**
	 * The brewing registry of the running server, or of the client's level when
	 * there is no server.
	 */
	private static net.minecraft.world.item.alchemy.PotionBrewing brewing()
	{
		net.minecraft.server.MinecraftServer server =
			net.neoforged.neoforge.server.ServerLifecycleHooks.getCurrentServer();

		// There is no current server on a client connected to a remote one. The client level's
		// brewing registry answers then.
		return server != null
			? server.potionBrewing()
			: net.minecraft.client.Minecraft.getInstance().level.potionBrewing();
	}

	@Override
	public boolean isInput(ItemStack input)
	{
		return input.getItem() instanceof PotionBombItem;
	}

	@Override
	public boolean isIngredient(ItemStack ingredient)
	{
		// Vanilla's own ingredients for a bottle serve a bomb too, asked of the
		// registry itself.
		net.minecraft.world.item.alchemy.PotionBrewing brewing = brewing();
		// Container ingredients count too, so dragon breath and gunpowder are accepted here;
		// getOutput then decides what each does.
		return brewing.isContainerIngredient(ingredient) || brewing.isPotionIngredient(ingredient);
	}

	@Override
	public ItemStack getOutput(ItemStack input, ItemStack ingredient)
	{
		// An empty stack is the interface's way of saying there is no recipe for this pair.
		if(!(input.getItem() instanceof PotionBombItem bomb) || ingredient.isEmpty())
			return ItemStack.EMPTY;

		boolean lingering = PotionBombItem.isLingering(input);
		Potion potion = bomb.potionOf(input);

		// Dragon breath turns a splash bomb lingering and keeps its potion. A bomb that is already
		// lingering gets no result.
		if(ingredient.is(Items.DRAGON_BREATH))
			return lingering ? ItemStack.EMPTY : bombOf(potion, true);

		if(ingredient.is(Items.GUNPOWDER))
			// Refused on purpose.
			return ItemStack.EMPTY;

		// Everything else goes through a bottle of the bomb's potion, so vanilla's
		// own recipes decide the result.
		//
		// Vanilla's mix hands back the very bottle it was given when the
		// ingredient has no recipe, so that counts as no result.
		ItemStack bottle = PotionUtils.setPotion(new ItemStack(Items.POTION), potion);
		ItemStack mixed = brewing().mix(ingredient, bottle);
		// The identity check relies on mix returning its input for an unknown ingredient. A result
		// other than a plain potion, such as a splash bottle, is refused as well.
		if(mixed == bottle || !mixed.is(Items.POTION))
			return ItemStack.EMPTY;

		Potion next = PotionUtils.getPotion(mixed);
		// Getting the same potion back means nothing changed. It is refused so the stand does not
		// use up the ingredient for no change.
		if(next == potion)
			return ItemStack.EMPTY;

		// The lingering flag carries over to the brewed bomb.
		return bombOf(next, lingering);
	}

	private static ItemStack bombOf(Potion potion, boolean lingering)
	{
		ItemStack out = PotionBombs.stackFor(potion);
		// The tag is only written when the bomb is lingering; a plain bomb gets no such entry.
		if(lingering)
			net.lorrotix.berksheeplesson.util.StackTag.getOrCreateTag(out).putBoolean("Lingering", true);
		return out;
	}
}
