package net.lorrotix.berksheeplesson.race;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.block.HornMonument;
import net.lorrotix.berksheeplesson.block.entity.DragonHornBlockEntity;
import net.lorrotix.berksheeplesson.util.ModTags;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * The signal network: which stations exist and which channel each one carries.
 *
 * <p>A station is the head signal of a line that feeds a component. Its channel is computed when the line around
 * it changes and remembered, so stations in unloaded chunks can still be found; {@link #stationsOn} re-reads loaded
 * stations and updates the remembered channel when the line has changed.
 */
public class SignalNetwork extends SavedData {
	private static final String NAME = "berksheepmod_signals";

	/** What a station is bound to, and which way its component stands (so the component can be found again). */
	public record Station(String channel, Direction toComponent) {
	}

	private final Map<BlockPos, Station> stations = new HashMap<>();

	public static SignalNetwork get(ServerLevel level) {
		return level.getDataStorage().computeIfAbsent(
				new Factory<>(SignalNetwork::new, (tag, registries) -> load(tag), null),
				NAME);
	}

	/**
	 * A block near a signal was placed or broken: forget the stations on the lines it touches and register again
	 * every signal in them that heads a line feeding a component.
	 */
	public static void refreshAround(Level level, BlockPos changed) {
		if (!(level instanceof ServerLevel server)) {
			return;
		}
		SignalNetwork network = get(server);
		Set<BlockPos> affected = network.linesAround(server, changed);
		network.stations.keySet().removeAll(affected);
		affected.forEach(head -> network.claimIfHead(server, head));
		network.setDirty();
		RaceZones.syncIfAny(server);
	}

	/** Every signal on the lines through the changed block or its neighbours. */
	private Set<BlockPos> linesAround(ServerLevel level, BlockPos changed) {
		Set<BlockPos> heads = new HashSet<>();
		if (SignalChannel.isSignal(level, changed)) {
			heads.add(changed.immutable());
		}
		for (Direction away : Direction.values()) {
			BlockPos neighbour = changed.relative(away);
			if (SignalChannel.isSignal(level, neighbour)) {
				heads.add(neighbour.immutable());
			}
		}
		Set<BlockPos> signals = new HashSet<>(heads);
		for (BlockPos head : heads) {
			for (Direction away : Direction.values()) {
				signals.addAll(SignalChannel.lineFrom(level, head, away));
			}
		}
		return signals;
	}

	/** Register the signal as a station if it feeds a component, keyed by the channel read away from it. */
	private void claimIfHead(ServerLevel level, BlockPos candidate) {
		if (!SignalChannel.isSignal(level, candidate)) {
			return;
		}
		for (Direction toComponent : Direction.values()) {
			if (SignalChannel.componentAgainst(level, candidate, toComponent) != null) {
				String channel = SignalChannel.along(level, candidate, toComponent.getOpposite()).key();
				stations.put(candidate.immutable(), new Station(channel, toComponent));
				return;
			}
		}
	}

	/**
	 * Keeps the network in step with placed and broken race blocks and horn footings, and refuses placements of
	 * race blocks that would change a track the player may not change.
	 */
	@EventBusSubscriber(modid = "berksheepmod")
	public static class Wiring {
		@SubscribeEvent
		public static void onPlace(BlockEvent.EntityPlaceEvent event) {
			if (refuse(event)) {
				event.setCanceled(true);
				return;
			}
			rewire(event.getLevel(), event.getPos(), event.getPlacedBlock());
		}

		/**
		 * Whether a player's placement of a race block on a signalled track must be refused: the track's horn is
		 * running a race, or its panel's rules are not the player's to edit.
		 */
		private static boolean refuse(BlockEvent.EntityPlaceEvent event) {
			if (!(event.getLevel() instanceof ServerLevel level)) {
				return false;
			}
			if (!event.getPlacedBlock().is(ModTags.Blocks.RACE_BLOCKS)) {
				return false;
			}
			if (!(event.getEntity() instanceof ServerPlayer player)) {
				return false;
			}
			BlockPos track = event.getPos();
			// A block set down where no signal feeds it answers to no panel.
			if (SignalChannel.under(level, track).isEmpty()) {
				return false;
			}
			BlockPos newHorn = Races.hornOn(level, track);
			if (newHorn == null || newHorn.equals(track)) {
				return false;
			}
			if (Races.get(level).isRunning(newHorn)) {
				player.displayClientMessage(
						Component.translatable("message.berksheepmod.race.track_busy"), true);
				return true;
			}
			if (level.getBlockEntity(newHorn) instanceof DragonHornBlockEntity panel
					&& !panel.mayEditRules(player.getUUID())) {
				player.displayClientMessage(
						Component.translatable("message.berksheepmod.race.track_not_yours"), true);
				return true;
			}
			return false;
		}

		@SubscribeEvent
		public static void onBreak(BlockEvent.BreakEvent event) {
			if (!(event.getLevel() instanceof ServerLevel level)) {
				return;
			}
			// The block is still in place here; refresh once it has been removed.
			BlockPos at = event.getPos().immutable();
			boolean raceBlock = event.getState().is(ModTags.Blocks.RACE_BLOCKS);
			BlockPos footing = HornMonument.footingFor(level, at);
			level.getServer().tell(new TickTask(level.getServer().getTickCount(), () -> {
				if (raceBlock) {
					refreshAround(level, at);
				}
				if (footing != null && !footing.equals(at)) {
					refreshAround(level, footing);
				}
			}));
		}

		private static void rewire(LevelAccessor world, BlockPos at, BlockState changed) {
			if (!(world instanceof Level level)) {
				return;
			}
			if (changed.is(ModTags.Blocks.RACE_BLOCKS)) {
				refreshAround(level, at);
			}
			BlockPos footing = HornMonument.footingFor(level, at);
			if (footing != null && !footing.equals(at)) {
				refreshAround(level, footing);
			}
		}
	}

	/** Every registered station. */
	public List<BlockPos> allStations() {
		return new ArrayList<>(stations.keySet());
	}

	/** Which way the station's component stands from the station; up when the station is unknown. */
	public Direction toComponent(BlockPos station) {
		Station bound = stations.get(station);
		return bound == null ? Direction.UP : bound.toComponent();
	}

	/**
	 * The stations carrying this channel. A station that is not loaded counts by the channel it was last seen on;
	 * a loaded one is read afresh, and the registry is corrected when its line has changed or is gone.
	 */
	public List<BlockPos> stationsOn(ServerLevel level, SignalChannel channel) {
		if (channel.isEmpty()) {
			return List.of();
		}
		String wanted = channel.key();
		List<BlockPos> found = new ArrayList<>();
		boolean dirty = false;
		for (Map.Entry<BlockPos, Station> entry : List.copyOf(stations.entrySet())) {
			BlockPos station = entry.getKey();
			Station bound = entry.getValue();
			if (!level.isLoaded(station)) {
				if (bound.channel().equals(wanted)) {
					found.add(station);
				}
				continue;
			}
			if (!SignalChannel.isSignal(level, station)) {
				stations.remove(station);
				dirty = true;
				continue;
			}
			String currently = SignalChannel.along(level, station, bound.toComponent().getOpposite()).key();
			if (!currently.equals(bound.channel())) {
				stations.put(station, new Station(currently, bound.toComponent()));
				dirty = true;
			}
			if (currently.equals(wanted)) {
				found.add(station);
			}
		}
		if (dirty) {
			setDirty();
		}
		return found;
	}

	/**
	 * One station on a channel and the component it feeds. {@code component} is {@code null} both when the
	 * component's position is not loaded ({@code loaded} false) and when nothing there is fed by the station.
	 */
	public record Member(BlockPos station, @Nullable BlockPos component, boolean loaded) {
		public boolean hasComponent() {
			return component != null;
		}
	}

	/** Every station on this channel, with the component it feeds where that can be checked. */
	public List<Member> membersOn(ServerLevel level, SignalChannel channel) {
		List<Member> members = new ArrayList<>();
		for (BlockPos station : stationsOn(level, channel)) {
			BlockPos component = station.relative(toComponent(station));
			if (!level.isLoaded(component)) {
				members.add(new Member(station, null, false));
				continue;
			}
			members.add(new Member(station, SignalChannel.componentAgainst(level, station, toComponent(station)), true));
		}
		return members;
	}

	/**
	 * The number of components on this channel: every loaded member that feeds a component, plus every member
	 * that is not loaded.
	 */
	public static int componentCount(Level level, SignalChannel channel) {
		if (!(level instanceof ServerLevel server) || channel.isEmpty()) {
			return 0;
		}
		SignalNetwork network = get(server);
		int count = 0;
		for (Member member : network.membersOn(server, channel)) {
			if (member.hasComponent() || !member.loaded()) {
				count++;
			}
		}
		return count;
	}

	public static SignalNetwork load(CompoundTag tag) {
		SignalNetwork network = new SignalNetwork();
		ListTag list = tag.getList("Stations", Tag.TAG_COMPOUND);
		for (int i = 0; i < list.size(); i++) {
			CompoundTag entry = list.getCompound(i);
			Direction toComponent = entry.contains("To") ? Direction.byName(entry.getString("To")) : Direction.UP;
			network.stations.put(
					BlockPos.of(entry.getLong("Pos")),
					new Station(entry.getString("Channel"), toComponent == null ? Direction.UP : toComponent));
		}
		return network;
	}

	@Override
	public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
		ListTag list = new ListTag();
		stations.forEach((pos, station) -> {
			CompoundTag entry = new CompoundTag();
			entry.putLong("Pos", pos.asLong());
			entry.putString("Channel", station.channel());
			entry.putString("To", station.toComponent().getName());
			list.add(entry);
		});
		tag.put("Stations", list);
		return tag;
	}
}
