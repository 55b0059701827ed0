package net.lorrotix.berksheeplesson.util;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Awarding the mod's advancements by path. An id whose advancement doesn't exist is a quiet miss,
 * not a crash.
 */
public final class ModAdvancements
{
	/**
	 * Each constant is an advancement path under the "berksheepmod" namespace and must match the
	 * advancement's data name.
	 */
	public static final String SHE_WAS_NEVER_A_SHEEP = "she_was_never_a_sheep";
	public static final String YOU_NETTED_HER = "you_netted_her";
	public static final String CABBAGE_SOUP = "cabbage_soup";

	public static final String MILDEW_COALITION = "mildew_coalition";
	public static final String NOWHERE_TO_RUN = "nowhere_to_run";

	public static final String PUT_IT_OUT = "put_it_out";

	public static final String DIRECT_HIT = "direct_hit";
	public static final String PHOTO_FINISH = "photo_finish";

	public static final String RELAY_LEGEND = "relay_legend";
	public static final String CAPTURE_THE_FLEECE = "capture_the_fleece";

	public static final String RAINBOW_ROUNDUP = "rainbow_roundup";
	public static final String SHEPHERDS_SHOULDER = "shepherds_shoulder";
	public static final String AIR_MAIL = "air_mail";
	public static final String DRAGON_RIDERS_CARGO = "dragon_riders_cargo";

	public static final String SAFE_HANDS = "safe_hands";
	public static final String BOMBS_AWAY = "bombs_away";
	public static final String STOLEN_GOODS = "stolen_goods";
	public static final String HEAVY_LIFTING = "heavy_lifting";
	public static final String SIEGE_ENGINEER = "siege_engineer";

	public static final String FIRE_BRIGADE = "fire_brigade";

	public static final String MASTERPIECE = "masterpiece";
	public static final String TUNED_PALETTE = "tuned_palette";
	public static final String LAMB_CHOP = "lamb_chop";
	public static final String STRANGE_TASTES = "strange_tastes";
	public static final String CHEATING_IS_NOT_ALLOWED = "cheating_is_not_allowed";

	// how close, in blocks, a player must be to count as a witness
	public static final double WITNESS_RANGE = 24;

	private ModAdvancements() {}

	/** Awards advancement <i>path</i> to one player by completing its criterion "done" -- use
	 *  {@link #awardCriterion} where the criterion is named something else. Idempotent
	 *  (advancement progress); no-op if the advancement doesn't exist. */
	public static void award(ServerPlayer player, String path)
	{
		// The advancement must name its criterion "done" for this to complete it.
		awardCriterion(player, path, "done");
	}

	/** Awards <i>path</i> by completing the named criterion; no-op if the advancement doesn't exist. */
	public static void awardCriterion(ServerPlayer player, String path, String criterion)
	{
		// The namespace is fixed here. A null lookup (no such advancement) awards nothing.
		AdvancementHolder adv = player.server.getAdvancements()
			.get(ResourceLocation.fromNamespaceAndPath("berksheepmod", path));

		if (adv != null)
			player.getAdvancements().award(adv, criterion);
	}

	/** Awards <i>path</i> to every non-spectator player within {@link #WITNESS_RANGE} of <i>at</i>. */
	public static void awardNear(ServerLevel level, Vec3 at, String path)
	{
		// Squared so no square root is taken: 24 blocks gives 576.
		double range = WITNESS_RANGE * WITNESS_RANGE;

		// Spectators never count as witnesses, and a player exactly at range does count.
		for (ServerPlayer player : level.players())
			if (!player.isSpectator() && player.distanceToSqr(at) <= range)
				award(player, path);
	}
}
