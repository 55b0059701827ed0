package net.lorrotix.berksheeplesson.race;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.block.DragonSignalBlock;
import net.lorrotix.berksheeplesson.block.HornMonument;
import net.lorrotix.berksheeplesson.block.SheepLauncherBlock;
import net.lorrotix.berksheeplesson.util.ModTags;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A channel read off a line of {@link DragonSignalBlock}s: the dye colours of the signals' settings, in the order
 * the line holds them.
 *
 * <p>The reading is not stored on any block or entity; everything here scans the world when a reading is needed.
 * A DISABLED signal anywhere in the line makes the whole line read as {@link #NONE}.
 */
public record SignalChannel(List<DyeColor> colours) {

	/** No signal at all. */
	public static final SignalChannel NONE = new SignalChannel(List.of());

	/** How many signals a walk along a line visits at most. */
	private static final int MAX_WALK = 64;

	public SignalChannel {
		colours = List.copyOf(colours);
	}

	public boolean isEmpty() {
		return colours.isEmpty();
	}

	/** The canonical text key used in the signal network: the dye names joined by commas, in order. */
	public String key() {
		StringJoiner joined = new StringJoiner(",");
		colours.forEach(colour -> joined.add(colour.getName()));
		return joined.toString();
	}

	/** The reading for display: the colours in order, named in words. */
	public Component display() {
		if (isEmpty()) {
			return Component.translatable("gui.berksheepmod.horn.no_signal");
		}
		StringJoiner joined = new StringJoiner(", ");
		colours.forEach(colour -> joined.add(name(colour)));
		return Component.literal(joined.toString());
	}

	/** A dye colour's name with underscores as spaces and each word capitalised. */
	private static String name(DyeColor colour) {
		String name = colour.getName().replace('_', ' ');
		StringBuilder built = new StringBuilder(name.length());
		boolean start = true;
		for (char character : name.toCharArray()) {
			built.append(start ? Character.toUpperCase(character) : character);
			start = character == ' ';
		}
		return built.toString();
	}

	/**
	 * The channel of the line through this signal, read from the end of the line that feeds a component.
	 */
	public static SignalChannel at(BlockGetter level, BlockPos signal) {
		if (!isSignal(level, signal)) {
			return NONE;
		}
		for (Direction away : Direction.values()) {
			BlockPos head = endOf(level, signal, away.getOpposite());
			if (componentAgainst(level, head, away.getOpposite()) != null) {
				return along(level, head, away);
			}
		}
		// Neither end feeds a component: read the line from its top end downward.
		return along(level, endOf(level, signal, Direction.UP), Direction.DOWN);
	}

	/**
	 * The direction from a component toward the signal line that feeds it: the opposite of its
	 * {@link SheepLauncherBlock#MOUNT}, or down when the block has no mount.
	 */
	public static Direction feedOf(BlockGetter level, BlockPos component) {
		BlockState state = level.getBlockState(component);
		return state.hasProperty(SheepLauncherBlock.MOUNT)
				? state.getValue(SheepLauncherBlock.MOUNT).getOpposite()
				: Direction.DOWN;
	}

	/** The reading of the line that feeds the race component at this position. */
	public static SignalChannel under(BlockGetter level, BlockPos component) {
		Direction feed = feedOf(level, component);
		BlockPos head = HornMonument.footingOf(level, component).relative(feed);
		return isSignal(level, head) ? along(level, head, feed) : NONE;
	}

	/**
	 * The component this signal feeds on its {@code toComponent} side, or {@code null}: a race block whose feed
	 * points back at the signal, or, when the signal is below, the horn over that block.
	 */
	@Nullable
	public static BlockPos componentAgainst(BlockGetter level, BlockPos signal, Direction toComponent) {
		BlockPos against = signal.relative(toComponent);
		Direction feed = toComponent.getOpposite();
		if (level.getBlockState(against).is(ModTags.Blocks.RACE_BLOCKS)) {
			return feedOf(level, against) == feed ? against : null;
		}
		return feed == Direction.DOWN ? HornMonument.hornOver(level, against) : null;
	}

	/**
	 * The reading of the line starting at {@code line} and running toward {@code feed}, taken from the far end back
	 * to the start. A DISABLED signal in it makes the reading {@link #NONE}.
	 */
	public static SignalChannel along(BlockGetter level, BlockPos line, Direction feed) {
		List<BlockPos> wired = lineFrom(level, line, feed);
		if (wired.isEmpty()) {
			return NONE;
		}
		List<DyeColor> reading = new ArrayList<>();
		for (int i = wired.size() - 1; i >= 0; i--) {
			SignalSetting setting = settingAt(level, wired.get(i));
			if (setting.isDisabled()) {
				return NONE;
			}
			reading.add(setting.colour());
		}
		return new SignalChannel(reading);
	}

	/**
	 * The run of signals from {@code line} toward {@code feed}, nearest first, stopping at the first block that is
	 * not a signal or at {@link #MAX_WALK}.
	 */
	public static List<BlockPos> lineFrom(BlockGetter level, BlockPos line, Direction feed) {
		if (!isSignal(level, line)) {
			return List.of();
		}
		List<BlockPos> positions = new ArrayList<>();
		BlockPos next = line.immutable();
		for (int step = 0; step < MAX_WALK && isSignal(level, next); step++) {
			positions.add(next);
			next = next.relative(feed);
		}
		return positions;
	}

	/** The far end of the line of signals running from {@code signal} toward {@code away}. */
	public static BlockPos endOf(BlockGetter level, BlockPos signal, Direction away) {
		BlockPos next = signal.immutable();
		for (int step = 0; step < MAX_WALK && isSignal(level, next.relative(away)); step++) {
			next = next.relative(away);
		}
		return next;
	}

	public static boolean isSignal(BlockGetter level, BlockPos pos) {
		return level.getBlockState(pos).getBlock() instanceof DragonSignalBlock;
	}

	/** A signal's setting, read off the block state; DISABLED when the block carries none. */
	private static SignalSetting settingAt(BlockGetter level, BlockPos pos) {
		BlockState state = level.getBlockState(pos);
		return state.hasProperty(DragonSignalBlock.SETTING) ? state.getValue(DragonSignalBlock.SETTING) : SignalSetting.DISABLED;
	}

	public void encode(FriendlyByteBuf buffer) {
		buffer.writeVarInt(colours.size());
		colours.forEach(colour -> buffer.writeVarInt(colour.getId()));
	}

	public static SignalChannel decode(FriendlyByteBuf buffer) {
		int count = buffer.readVarInt();
		List<DyeColor> colours = new ArrayList<>(count);
		for (int i = 0; i < count; i++) {
			colours.add(DyeColor.byId(buffer.readVarInt()));
		}
		return new SignalChannel(colours);
	}
}
