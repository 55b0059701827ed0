/*
 * Runs timed eruptions at vents and advances each one a server tick at a time. A once-a-second
 * check keeps a per-player clock while the player stands in the steam biome and, when it comes
 * due, picks a surface vent nearby; the commands and the public start methods add eruptions too.
 * All running eruptions share one list that the tick handler walks: the first 200 ticks build
 * smoke, sound and shaking, then the kind's own phase throws projectiles or raises steam until the
 * length runs out. When the config allows, a finished fire eruption scorches the ground before it
 * is dropped. Particles, sounds and shakes reach only players within fixed ranges.
 */
package net.lorrotix.berksheeplesson.eruption;

import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.block.BlowholeBlock;
import net.lorrotix.berksheeplesson.block.entity.BlowholeBlockEntity;
import net.lorrotix.berksheeplesson.entity.LaunchedBoulder;
import net.lorrotix.berksheeplesson.entity.LaunchedFlameBall;
import net.lorrotix.berksheeplesson.util.ModConfig;
import net.lorrotix.berksheeplesson.weather.WeatherNetwork;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.SectionPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Eruptions. Fire eruptions belong to the Helheim caldera, steam eruptions to
 * the Scauldron cliffs. Each rumbles for ten seconds, then erupts: fire ones
 * throw Flame Balls and boulders and may scorch the ground afterwards, steam
 * ones lift and scald whatever stands in the column and set off nearby
 * Blowholes. A grand eruption is a long fire eruption with a wider quake,
 * falling ash and a wider scorch.
 */
@EventBusSubscriber(modid = "berksheepmod")
public final class Eruptions {
	/**
	 * Biome key that kindAt maps to FIRE; it is checked before the steam biome.
	 */
	public static final ResourceKey<Biome> CALDERA = ResourceKey.create(Registries.BIOME,
			ResourceLocation.fromNamespaceAndPath("berksheepmod", "new_dimension_helheim_caldera"));
	public static final ResourceKey<Biome> SCAULDRON = ResourceKey.create(Registries.BIOME,
			ResourceLocation.fromNamespaceAndPath("berksheepmod", "new_dimension_scauldron_cliffs"));

	/**
	 * Block tag for ground that aftermath may replace; blocks outside it are left alone.
	 */
	public static final TagKey<Block> SCORCHABLE = TagKey.create(Registries.BLOCK,
			ResourceLocation.fromNamespaceAndPath("berksheepmod", "eruption_scorchable"));

	public enum Kind { FIRE, STEAM }

	/** Ticks of rumbling before the column goes up. */
	static final int RUMBLE = 200;
	/** Ticks a fire eruption lasts after the rumble. */
	static final int FIRE_ERUPT = 120;
	/** Ticks a steam eruption lasts after the rumble. */
	static final int STEAM_ERUPT = 140;
	/** Ticks a grand eruption lasts after the rumble: two minutes. */
	static final int GRAND_ERUPT = 2_400;
	/** A grand eruption's full length, rumble included. */
	public static final int GRAND_LENGTH = RUMBLE + GRAND_ERUPT;
	/** How far a grand eruption's quake is felt. */
	private static final double GRAND_SHAKE = 160.0;

	/** How far an ordinary eruption's quake is felt. */
	private static final double SHAKE_RANGE = 64.0;
	/** No eruption within this many blocks of an eruption in progress. */
	private static final double APART = 96.0;

	/**
	 * The steam column is a box 5 blocks across (twice the radius) and 14 high, rising from the
	 * vent's bottom centre.
	 */
	private static final int COLUMN_HEIGHT = 14;
	private static final double COLUMN_RADIUS = 2.5;
	/**
	 * Blowholes farther than this from a steam vent are not gathered; compared as a squared
	 * distance, 1024.
	 */
	private static final int BLOWHOLE_RANGE = 32;

	/**
	 * One running eruption; its age counts ticks since it was started, and length() decides when
	 * it ends.
	 */
	private static final class Eruption {
		final ResourceKey<Level> level;
		final BlockPos vent;
		final Kind kind;
		final boolean grand;
		int age;
		/**
		 * Parallel to blowholeAt: index i in both lists describes the same Blowhole.
		 */
		final List<BlockPos> blowholes = new ArrayList<>();
		/** The tick of the eruption at which blowholes[i] blows. */
		final List<Integer> blowholeAt = new ArrayList<>();

		Eruption(ResourceKey<Level> level, BlockPos vent, Kind kind, boolean grand) {
			this.level = level;
			this.vent = vent;
			this.kind = kind;
			this.grand = grand;
		}

		/**
		 * Ordinary fire lasts 200 + 120 = 320 ticks, steam 200 + 140 = 340 and grand 2,600,
		 * whatever its kind.
		 */
		int length() {
			return grand ? GRAND_LENGTH : RUMBLE + (kind == Kind.FIRE ? FIRE_ERUPT : STEAM_ERUPT);
		}
	}

	/**
	 * Every running eruption, across all dimensions; start and startGrandAt append, onServerTick
	 * prunes, and the stop command clears it.
	 */
	private static final List<Eruption> ACTIVE = new ArrayList<>();
	/** Absolute game time each player's next eruption is due; set and checked only while they stand in a steam biome. */
	private static final Map<UUID, Long> NEXT = new HashMap<>();
	/** Particles are sent only to players within this many blocks. */
	private static final double SEEN_FROM = 160.0;

	private Eruptions() {
	}

	@SubscribeEvent
	public static void onServerTick(ServerTickEvent.Post event) {
		// The clock check runs before the eruption loop, so an eruption started here gets its
		// age-0 tick in the same server tick.
		MinecraftServer server = event.getServer();

		// Every second: walk the due clock for each player, and loose an
		// eruption near those whose turn it is.
		if (server.getTickCount() % 20 == 0 && ModConfig.eruptions()) {
			for (ServerPlayer player : server.getPlayerList().getPlayers()) {
				due(player);
			}
		}

		// An explicit iterator is used so finished or unloaded eruptions can be removed while
		// walking the list.
		Iterator<Eruption> it = ACTIVE.iterator();
		while (it.hasNext()) {
			Eruption e = it.next();
			ServerLevel level = server.getLevel(e.level);
			// An eruption whose dimension is gone or whose vent chunk is unloaded is dropped, not
			// paused, and gets no aftermath.
			if (level == null || !level.isLoaded(e.vent)) {
				it.remove();
				continue;
			}
			// tick runs before age is incremented, so tick sees ages 0 to length - 1; for an
			// ordinary fire eruption that is 0 to 319.
			tick(level, e);
			if (++e.age >= e.length()) {
				if (e.kind == Kind.FIRE && ModConfig.eruptionAftermath()) {
					// Grand eruptions scorch up to 90 blocks out with 90 base spots; ordinary ones
					// use 7 blocks and 10 spots.
					aftermath(level, e.vent, e.grand ? 90 : 7, e.grand ? 90 : 10);
				}
				it.remove();
			}
		}
	}

	@SubscribeEvent
	public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		// Forgets the player's clock so it restarts fresh on their next visit to the steam biome.
		NEXT.remove(event.getEntity().getUUID());
	}

	// ----- the clock -----

	private static void due(ServerPlayer player) {
		// Spectators neither advance nor trigger the clock.
		if (player.isSpectator()) {
			return;
		}
		ServerLevel level = player.serverLevel();
		// Only steam eruptions come on their own; fire ones are started elsewhere.
		Kind kind = kindAt(level, player.blockPosition());
		if (kind != Kind.STEAM)
			return;

		long now = level.getGameTime();
		Long next = NEXT.get(player.getUUID());
		// The first check in the biome only sets the clock; no eruption starts until it comes due.
		if (next == null) {
			NEXT.put(player.getUUID(), now + ModConfig.eruptionWait(level.random));
			return;
		}
		if (now < next) {
			return;
		}
		// The clock is rearmed before the spacing check and the vent search, so a turn lost to
		// either still waits a full new delay.
		NEXT.put(player.getUUID(), now + ModConfig.eruptionWait(level.random));

		// Blocks the turn if any eruption in this dimension has its vent within 96 blocks of the
		// player.
		if (near(level, player.position(), APART)) {
			return;
		}

		BlockPos vent = findVent(level, player.blockPosition(), kind, level.random);
		if (vent != null) {
			start(level, vent, kind);
		}
	}

	/** Which eruption a biome gets, if any. */
	@Nullable
	public static Kind kindAt(ServerLevel level, BlockPos pos) {
		Holder<Biome> biome = level.getBiome(pos);
		if (biome.is(CALDERA)) {
			return Kind.FIRE;
		}
		if (biome.is(SCAULDRON)) {
			return Kind.STEAM;
		}
		return null;
	}

	/**
	 * Compares squared distances, so a range of 96 tests against 9,216.
	 */
	private static boolean near(ServerLevel level, Vec3 at, double range) {
		for (Eruption e : ACTIVE) {
			if (e.level == level.dimension() && Vec3.atCenterOf(e.vent).distanceToSqr(at) < range * range) {
				return true;
			}
		}
		return false;
	}

	/** A spot 12 to 36 blocks off the player, on the surface, where the biome still holds. */
	@Nullable
	private static BlockPos findVent(ServerLevel level, BlockPos around, Kind kind, RandomSource random) {
		// Tries up to 16 random spots and returns null if none qualifies.
		for (int attempt = 0; attempt < 16; attempt++) {
			double angle = random.nextDouble() * Math.PI * 2.0;
			// Distance falls between 12 and 36 blocks from the player.
			double dist = 12.0 + random.nextDouble() * 24.0;
			int x = around.getX() + (int) Math.round(Math.cos(angle) * dist);
			int z = around.getZ() + (int) Math.round(Math.sin(angle) * dist);
			// Skips spots in unloaded chunks so the height lookup never has to load one.
			if (!level.hasChunk(SectionPos.blockToSectionCoord(x), SectionPos.blockToSectionCoord(z))) {
				continue;
			}
			// The heightmap gives the first free block above the surface, so top is where the
			// column stands and top.below() is the ground itself.
			int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
			BlockPos top = new BlockPos(x, y, z);
			if (kindAt(level, top) != kind) {
				continue;
			}
			// A fire eruption wants dry land; a steam vent will do wet.
			if (kind == Kind.FIRE && level.getFluidState(top.below()).is(FluidTags.WATER)) {
				continue;
			}
			return top;
		}
		return null;
	}

	/** Starts an ordinary eruption at the vent. */
	public static void start(ServerLevel level, BlockPos vent, Kind kind) {
		// immutable() keeps a mutable position passed by a caller from shifting the stored vent
		// later.
		ACTIVE.add(new Eruption(level.dimension(), vent.immutable(), kind, false));
	}

	/** Starts a grand eruption at the first air block above the vent block, looking at most 24 blocks up. */
	public static void startGrand(ServerLevel level, BlockPos ventBlock) {
		// Begins one block above the vent block and climbs while the block is not air, at most 24
		// steps; if no air is found, the start is 25 blocks above the vent block anyway.
		BlockPos.MutableBlockPos at = ventBlock.mutable().move(0, 1, 0);
		for (int i = 0; i < 24 && !level.getBlockState(at).isAir(); i++) {
			at.move(0, 1, 0);
		}
		startGrandAt(level, at.immutable());
	}

	/** Starts a grand eruption at the mouth unless one is already going within eight blocks of it. */
	public static boolean startGrandAt(ServerLevel level, BlockPos mouth) {
		for (Eruption e : ACTIVE) {
			// Only grand eruptions block a new one, and closerThan is strict, so one exactly eight
			// blocks off does not.
			if (e.grand && e.level == level.dimension() && e.vent.closerThan(mouth, 8.0)) {
				return false;
			}
		}
		// A grand eruption is always of the fire kind.
		ACTIVE.add(new Eruption(level.dimension(), mouth, Kind.FIRE, true));
		return true;
	}

	// ----- the eruption -----

	private static void tick(ServerLevel level, Eruption eruption) {
		RandomSource random = level.random;
		// Bottom centre of the vent block, so effects sit on the block's floor.
		Vec3 vent = Vec3.atBottomCenterOf(eruption.vent);
		int age = eruption.age;
		boolean fire = eruption.kind == Kind.FIRE;

		// The rumble builds up smoke, sound and quake towards the eruption.
		if (age < RUMBLE) {
			// build climbs from 0 towards 1 over the rumble; at age 100 it is 0.5, giving 2 + 4 =
			// 6 smoke puffs.
			float build = age / (float) RUMBLE;
			if (age % 4 == 0) {
				int puffs = 2 + (int) (build * 8.0F);
				puff(level, fire ? ParticleTypes.LARGE_SMOKE : ParticleTypes.CLOUD, vent.x, vent.y + 0.5, vent.z, puffs,
						0.6, 0.3, 0.6, 0.03 + build * 0.05);
				puff(level, ParticleTypes.CAMPFIRE_COSY_SMOKE, vent.x, vent.y + 0.3, vent.z, 1 + (int) (build * 2.0F),
						0.4, 0.1, 0.4, 0.01);
				// Lava spatter starts only past the halfway point; on a four-tick beat the first
				// is at age 104.
				if (fire && build > 0.5F) {
					puff(level, ParticleTypes.LAVA, vent.x, vent.y + 0.2, vent.z, 1, 0.4, 0.1, 0.4, 0.0);
				}
			}
			// Every two seconds a low explosion plays, its volume growing from 0.6 to almost 2.0.
			if (age % 40 == 0) {
				level.playSound(null, vent.x, vent.y, vent.z, SoundEvents.GENERIC_EXPLODE.value(),
						SoundSource.BLOCKS, 0.6F + build * 1.4F, 0.35F);
				level.playSound(null, vent.x, vent.y, vent.z,
						fire ? SoundEvents.LAVA_AMBIENT : SoundEvents.BUBBLE_COLUMN_UPWARDS_AMBIENT, SoundSource.BLOCKS,
						2.0F, 0.6F);
			}
			if (age % 10 == 0) {
				// Shake strength rises from 0.15 towards 0.6; grand eruptions reach 160 blocks,
				// ordinary ones 64.
				shake(level, vent, 0.15F + build * 0.45F, 14, eruption.grand ? GRAND_SHAKE : SHAKE_RANGE);
			}
			if (eruption.grand && age % 2 == 0) {
				puff(level, ParticleTypes.CAMPFIRE_SIGNAL_SMOKE, vent.x, vent.y + 1.0, vent.z, 2 + (int) (build * 4.0F),
						2.0, 0.5, 2.0, 0.02);
			}
			return;
		}

		// Ticks since the rumble ended; zero marks the blast itself.
		int erupting = age - RUMBLE;
		if (erupting == 0) {
			level.playSound(null, vent.x, vent.y, vent.z, SoundEvents.GENERIC_EXPLODE.value(),
					SoundSource.BLOCKS, 5.0F, 0.6F);
			shake(level, vent, 1.0F, 30, eruption.grand ? GRAND_SHAKE : SHAKE_RANGE);
			if (fire) {
				puff(level, ParticleTypes.LAVA, vent.x, vent.y + 0.5, vent.z, 40, 1.0, 0.5, 1.0, 0.0);
				puff(level, ParticleTypes.EXPLOSION_EMITTER, vent.x, vent.y + 0.5, vent.z, 1, 0.0, 0.0, 0.0, 0.0);
			} else {
				level.playSound(null, vent.x, vent.y, vent.z, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 4.0F,
						0.5F);
				// Blowholes are found once, at the blast, and each is given its own tick within
				// the eruption phase.
				gatherBlowholes(level, eruption, random);
			}
		}
		// An aftershock every ten ticks, offset five from the blast's own shake.
		if (erupting % 10 == 5) {
			shake(level, vent, eruption.grand ? 0.75F : 0.6F, 14, eruption.grand ? GRAND_SHAKE : SHAKE_RANGE);
		}
		if (fire && eruption.grand) {
			grand(level, vent, erupting, random);
		} else if (fire) {
			erupt(level, vent, erupting, random);
		} else {
			steam(level, eruption, vent, erupting, random);
		}
	}

	/** An ordinary fire eruption: flames, smoke and a Flame Ball or boulder every third tick. */
	private static void erupt(ServerLevel level, Vec3 vent, int erupting, RandomSource random) {
		puff(level, ParticleTypes.FLAME, vent.x, vent.y + 0.6, vent.z, 6, 0.5, 0.6, 0.5, 0.12);
		puff(level, ParticleTypes.LARGE_SMOKE, vent.x, vent.y + 1.5, vent.z, 4, 0.8, 1.0, 0.8, 0.08);
		if (erupting % 4 == 0) {
			puff(level, ParticleTypes.LAVA, vent.x, vent.y + 0.5, vent.z, 3, 0.4, 0.2, 0.4, 0.0);
		}
		// Only every third tick launches a round, so an ordinary fire eruption throws 40 over its
		// 120 ticks.
		if (erupting % 3 != 0) {
			return;
		}
		// Random heading; sideways speed 0.12 to 0.5 and upward speed 0.9 to 1.6.
		double angle = random.nextDouble() * Math.PI * 2.0;
		double across = 0.12 + random.nextDouble() * 0.38;
		double up = 0.9 + random.nextDouble() * 0.7;
		Vec3 velocity = new Vec3(Math.cos(angle) * across, up, Math.sin(angle) * across);
		Vec3 start = vent.add(0.0, 1.2, 0.0);
		Entity round;
		// About 60% flame balls, set so they neither break blocks nor light fires, and the rest
		// boulders.
		if (random.nextFloat() < 0.6F) {
			LaunchedFlameBall ball = new LaunchedFlameBall(level, start.x, start.y, start.z);
			ball.setDestroys(false);
			ball.setLights(false);
			round = ball;
		} else {
			round = LaunchedBoulder.erupted(level, start);
		}
		round.setDeltaMovement(velocity);
		level.addFreshEntity(round);
		// Multiples of 9 are also multiples of 3, so this sound plays on every third launch.
		if (erupting % 9 == 0) {
			level.playSound(null, vent.x, vent.y, vent.z, SoundEvents.FIRECHARGE_USE, SoundSource.BLOCKS, 2.0F, 0.6F);
		}
	}

	/**
	 * Over 2,400 ticks the pulses start at 0, 400, … 2,000: six pulses of 60 ticks, each throwing
	 * 120 rounds at two per tick.
	 */
	private static void grand(ServerLevel level, Vec3 vent, int erupting, RandomSource random) {
		// For the first 60 ticks of every 400 the eruption pulses harder.
		boolean pulse = (erupting % 400) < 60;

		puff(level, ParticleTypes.LAVA, vent.x, vent.y + 0.5, vent.z,
				pulse ? 12 : 4, 2.5, 1.0, 2.5, 0.0);
		puff(level, ParticleTypes.FLAME, vent.x, vent.y + 1.0, vent.z, 10, 1.5, 2.0, 1.5, 0.2);
		puff(level, ParticleTypes.CAMPFIRE_SIGNAL_SMOKE, vent.x, vent.y + 3.0, vent.z, 4, 3.0, 2.0, 3.0, 0.05);
		puff(level, ParticleTypes.LARGE_SMOKE, vent.x, vent.y + 6.0, vent.z, 6, 4.0, 4.0, 4.0, 0.1);

		// Ash falls around every player near enough.
		if (erupting % 4 == 0) {
			for (ServerPlayer player : level.players()) {
				// Ash is sent to each player within 160 blocks and centred on that player, eight
				// blocks up, so it falls around them wherever they stand.
				if (player.distanceToSqr(vent) <= 160.0 * 160.0) {
					level.sendParticles(player, ParticleTypes.WHITE_ASH, true, player.getX(),
							player.getY() + 8.0, player.getZ(), 40, 16.0, 6.0, 16.0, 0.0);
				}
			}
		}

		// Explosion pitch is randomised between 0.4 and 0.6.
		if (erupting % 40 == 0) {
			level.playSound(null, vent.x, vent.y, vent.z, SoundEvents.GENERIC_EXPLODE.value(),
					SoundSource.BLOCKS, 6.0F, 0.4F + random.nextFloat() * 0.2F);
		}

		// Two rounds a tick while pulsing, otherwise one every third tick.
		int rate = pulse ? 2 : (erupting % 3 == 0 ? 1 : 0);
		for (int i = 0; i < rate; i++) {
			double angle = random.nextDouble() * Math.PI * 2.0;
			// The square root spreads rounds evenly over the disc of headings rather than bunching
			// them near the middle; sideways speed runs from 0.2 to 3.1.
			double reach = 0.2 + Math.sqrt(random.nextDouble()) * 2.9;
			double lift = 2.4 + random.nextDouble() * 1.8;
			Vec3 start = vent.add(0.0, 1.5, 0.0);
			Entity round;
			if (random.nextFloat() < 0.55F) {
				LaunchedFlameBall ball = new LaunchedFlameBall(level, start.x, start.y, start.z);
				ball.setDestroys(false);
				ball.setLights(false);
				round = ball;
			} else {
				round = LaunchedBoulder.erupted(level, start);
			}
			round.setDeltaMovement(new Vec3(Math.cos(angle) * reach, lift, Math.sin(angle) * reach));
			level.addFreshEntity(round);
		}
	}

	/** A steam eruption: the column lifts and scalds, spray rains down around it, and gathered Blowholes go off. */
	private static void steam(ServerLevel level, Eruption eruption, Vec3 vent, int erupting, RandomSource random) {
		// Three puffs at random heights fill the 14-block column each tick.
		for (int i = 0; i < 3; i++) {
			double y = vent.y + random.nextDouble() * COLUMN_HEIGHT;
			puff(level, ParticleTypes.CLOUD, vent.x, y, vent.z, 3, 0.6, 0.5, 0.6, 0.04);
		}
		puff(level, ParticleTypes.SPLASH, vent.x, vent.y + 1.0, vent.z, 12, 0.8, 0.4, 0.8, 0.4);
		if (erupting % 8 == 0) {
			level.playSound(null, vent.x, vent.y, vent.z, SoundEvents.GENERIC_SPLASH, SoundSource.BLOCKS, 2.0F, 0.6F);
		}

		AABB column = new AABB(vent.x - COLUMN_RADIUS, vent.y, vent.z - COLUMN_RADIUS,
				vent.x + COLUMN_RADIUS, vent.y + COLUMN_HEIGHT, vent.z + COLUMN_RADIUS);
		// Passengers are skipped, so a mount is lifted while its rider is left to travel with it.
		for (Entity entity : level.getEntities((Entity) null, column, e -> !e.isSpectator() && !e.isPassenger())) {
			Vec3 motion = entity.getDeltaMovement();
			// Lifts to 0.9 upward only when the entity is not already rising faster, damping
			// sideways motion to 60%.
			if (motion.y < 0.9) {
				entity.setDeltaMovement(motion.x * 0.6, 0.9, motion.z * 0.6);
				// Flags the entity so the server sends the changed motion to clients.
				entity.hurtMarked = true;
			}
			// Reset every tick in the column, so a fall cannot build up while the entity is held
			// aloft.
			entity.fallDistance = 0.0F;
			// The tag is only set here, never cleared.
			entity.getPersistentData().putBoolean("berksheepmod:blowhole_launched", true);
			// 2 damage every ten ticks; over a steam eruption's 140 ticks that is 14 hits.
			if (erupting % 10 == 0 && entity instanceof LivingEntity living) {
				living.hurt(scald(level), 2.0F);
			}
		}

		// Every third tick spray lands at a random spot 3 to 11 blocks from the vent and scalds
		// living things in a small box there for 1 damage.
		if (erupting % 3 == 0) {
			double angle = random.nextDouble() * Math.PI * 2.0;
			double distance = 3.0 + random.nextDouble() * 8.0;
			int x = (int) Math.floor(vent.x + Math.cos(angle) * distance);
			int z = (int) Math.floor(vent.z + Math.sin(angle) * distance);
			// This heightmap counts leaves, so spray lands on tree tops.
			int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
			puff(level, ParticleTypes.FALLING_WATER, x + 0.5, y + 4.0, z + 0.5, 10, 0.5, 1.5, 0.5, 0.0);
			puff(level, ParticleTypes.SPLASH, x + 0.5, y + 0.1, z + 0.5, 10, 0.5, 0.1, 0.5, 0.2);
			puff(level, ParticleTypes.CLOUD, x + 0.5, y + 0.3, z + 0.5, 2, 0.3, 0.1, 0.3, 0.01);
			for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class,
					new AABB(x - 0.7, y - 0.5, z - 0.7, x + 1.7, y + 2.5, z + 1.7), e -> !e.isSpectator())) {
				living.hurt(scald(level), 1.0F);
			}
		}

		for (int i = 0; i < eruption.blowholes.size(); i++) {
			// blowholeAt values lie in 0 to 119, inside the 140 eruption ticks, so each gathered
			// Blowhole gets its turn unless its block entity is gone by then.
			if (eruption.blowholeAt.get(i) == erupting) {
				BlockPos pos = eruption.blowholes.get(i);
				if (level.getBlockEntity(pos) instanceof BlowholeBlockEntity blowhole) {
					blowhole.eruptNow(level, pos, level.getBlockState(pos));
				}
			}
		}
	}

	/** Collects the loaded Blowholes within range of the vent, each with its own tick to blow. */
	private static void gatherBlowholes(ServerLevel level, Eruption eruption, RandomSource random) {
		int cx = SectionPos.blockToSectionCoord(eruption.vent.getX());
		int cz = SectionPos.blockToSectionCoord(eruption.vent.getZ());
		// Three chunks each way, a 7×7 grid, covers 48 blocks, more than the 32-block range.
		int chunks = 3;
		double range = BLOWHOLE_RANGE * BLOWHOLE_RANGE;
		for (int x = -chunks; x <= chunks; x++) {
			for (int z = -chunks; z <= chunks; z++) {
				// getChunkNow returns null for chunks not loaded, so gathering never loads chunks.
				LevelChunk chunk = level.getChunkSource().getChunkNow(cx + x, cz + z);
				if (chunk == null) {
					continue;
				}
				for (BlockEntity entity : chunk.getBlockEntities().values()) {
					if (!(entity instanceof BlowholeBlockEntity)
							|| entity.getBlockPos().distSqr(eruption.vent) > range) {
						continue;
					}
					eruption.blowholes.add(entity.getBlockPos());
					// Each Blowhole's own tick to blow, drawn from 0 to 119.
					eruption.blowholeAt.add(random.nextInt(120));
				}
			}
		}
	}

	/** Scorches scorchable ground around the vent into magma, ashstone or ashen gravel. */
	private static void aftermath(ServerLevel level, BlockPos vent, int reach, int spots) {
		RandomSource random = level.random;
		// Adds up to half again: 10 spots become 10 to 14 and 90 become 90 to 134; Math.max keeps
		// nextInt's bound at least 1 when spots is 0 or 1.
		spots += random.nextInt(Math.max(1, spots / 2));
		for (int i = 0; i < spots; i++) {
			double angle = random.nextDouble() * Math.PI * 2.0;
			// The square root spreads spots evenly over the disc's area.
			double distance = Math.sqrt(random.nextDouble()) * reach;
			int x = vent.getX() + (int) Math.round(Math.cos(angle) * distance);
			int z = vent.getZ() + (int) Math.round(Math.sin(angle) * distance);
			// One below the first free block is the topmost solid block.
			BlockPos top = new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1, z);
			BlockState ground = level.getBlockState(top);
			if (!ground.is(SCORCHABLE)) {
				continue;
			}
			float roll = random.nextFloat();
			// Within 2.5 blocks: 50% magma, 10% ashstone, 40% ashen gravel; farther out: 20%
			// magma, 40% ashstone, 40% ashen gravel.
			BlockState scorch = roll < (distance < 2.5 ? 0.5F : 0.2F) ? Blocks.MAGMA_BLOCK.defaultBlockState()
					: roll < 0.6F ? block("ashstone") : block("ashen_gravel");
			level.setBlockAndUpdate(top, scorch);
			puff(level, ParticleTypes.LARGE_SMOKE, x + 0.5, top.getY() + 1.1, z + 0.5, 3, 0.3, 0.2, 0.3, 0.01);
		}
	}

	/** Sends particles to every player within sight, forced so they show from far off. */
	private static <T extends ParticleOptions> void puff(ServerLevel level, T type, double x, double y, double z,
			int count, double dx, double dy, double dz, double speed) {
		// The forced flag lets particles show beyond the client's usual particle range; each
		// player within 160 blocks gets their own packet.
		for (ServerPlayer player : level.players()) {
			if (player.distanceToSqr(x, y, z) > SEEN_FROM * SEEN_FROM) {
				continue;
			}
			level.sendParticles(player, type, true, x, y, z, count, dx, dy, dz, speed);
		}
	}

	private static BlockState block(String name) {
		Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("berksheepmod", name));
		// Falls back to basalt when the registry lookup returns null.
		return block == null ? Blocks.BASALT.defaultBlockState() : block.defaultBlockState();
	}

	private static DamageSource scald(ServerLevel level) {
		// Builds a fresh damage source on each call; the OrThrow lookups throw if the damage type
		// is missing.
		return new DamageSource(level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
				.getHolderOrThrow(BlowholeBlock.SCALDED));
	}

	/** Shakes every player in range, weaker the farther off they stand. */
	private static void shake(ServerLevel level, Vec3 at, float strength, int ticks, double range) {
		for (ServerPlayer player : level.players()) {
			double d = player.position().distanceTo(at);
			if (d > range) {
				continue;
			}
			// Linear falloff: a 1.0 blast at 32 of 64 blocks is felt at 0.5, and shakes of 0.03 or
			// less are not sent.
			float felt = strength * (float) (1.0 - d / range);
			if (felt > 0.03F) {
				WeatherNetwork.sendShake(player, felt, ticks);
			}
		}
	}

	// ----- the command -----

	@SubscribeEvent
	public static void register(RegisterCommandsEvent event) {
		// All subcommands need permission level 2.
		event.getDispatcher().register(Commands.literal("berk")
				.requires(source -> source.hasPermission(2))
				.then(Commands.literal("eruption")
						.then(Commands.literal("here")
								.executes(context -> here(context, null))
								.then(Commands.literal("fire").executes(context -> here(context, Kind.FIRE)))
								.then(Commands.literal("steam").executes(context -> here(context, Kind.STEAM))))
						.then(Commands.literal("vent").executes(context -> {
							ServerLevel level = context.getSource().getLevel();
							// Searches up to 512 blocks from the source's position for the nearest
							// caldera vent and has it erupt.
							BlockPos found = CalderaVentBlockEntity.nearest(level,
									BlockPos.containing(context.getSource().getPosition()), 512.0);
							if (found != null && level.getBlockEntity(found) instanceof CalderaVentBlockEntity vent) {
								vent.eruptNow(level);
								context.getSource().sendSuccess(() -> Component.literal("The caldera vent at "
										+ found.toShortString() + " is rumbling. Two minutes of eruption in ten seconds."),
										true);
								return 1;
							}
							context.getSource().sendFailure(Component.literal("No caldera vent loaded within 512 blocks."));
							return 0;
						}))
						.then(Commands.literal("stop").executes(context -> {
							int count = ACTIVE.size();
							// Drops every eruption in every dimension at once, with no aftermath.
							ACTIVE.clear();
							context.getSource().sendSuccess(() -> Component.literal("Stopped " + count + " eruption(s)."),
									true);
							return count;
						}))));
	}

	/** Starts an eruption on the surface under the command's source; fire ones are grand. */
	private static int here(CommandContext<CommandSourceStack> context, @Nullable Kind asked) {
		CommandSourceStack source = context.getSource();
		ServerLevel level = source.getLevel();
		BlockPos at = BlockPos.containing(source.getPosition());
		// An explicit kind wins; otherwise the biome decides, and outside both biomes it falls
		// back to fire.
		Kind kind = asked != null ? asked : kindAt(level, at);
		if (kind == null) {
			kind = Kind.FIRE;
		}
		// The vent is the first free block above the surface in the source's column.
		BlockPos vent = new BlockPos(at.getX(),
				level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, at.getX(), at.getZ()), at.getZ());
		if (kind == Kind.FIRE) {
			// Fire runs through startGrandAt and is refused within eight blocks of another grand
			// one; steam goes straight to start with no spacing check.
			if (!startGrandAt(level, vent)) {
				source.sendFailure(Component.literal("A grand eruption is already rumbling within eight blocks of " + vent.toShortString() + "."));
				return 0;
			}
		} else {
			start(level, vent, kind);
		}
		// kind is reassigned above, so the lambda needs this effectively final copy.
		Kind shown = kind;
		source.sendSuccess(() -> Component.literal(shown == Kind.FIRE
				? "A fire eruption is rumbling at " + vent.toShortString() + ". Two minutes of it in ten seconds."
				: "A steam eruption is rumbling at " + vent.toShortString() + ". Ten seconds."), true);
		return 1;
	}
}
