package net.lorrotix.berksheeplesson.util;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;

public final class Interactions
{
	private Interactions() {}

	/** Maps an InteractionResult onto the matching ItemInteractionResult; anything else passes to
	    the default block interaction. */
	public static ItemInteractionResult item(InteractionResult result)
	{
		// Both success kinds become SUCCESS. Any other constant hands over to the default block
		// interaction.
		return switch (result)
		{
			case SUCCESS, SUCCESS_NO_ITEM_USED -> ItemInteractionResult.SUCCESS;
			case CONSUME -> ItemInteractionResult.CONSUME;
			case CONSUME_PARTIAL -> ItemInteractionResult.CONSUME_PARTIAL;
			case FAIL -> ItemInteractionResult.FAIL;
			default -> ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
		};
	}
}
