package net.lorrotix.berksheeplesson.weather;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.util.ModConfig;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;

import org.slf4j.LoggerFactory;

/**
 * Reading Living Wind's field when it is installed.
 *
 * <p>When Living Wind is present and enabled in the config, its wind is used
 * instead of this mod's own. It is read through reflection so that Living Wind
 * remains an optional dependency.
 *
 * <p>The field is sampled once per chunk column and cached for {@link #REFRESH}
 * ticks.
 */
public final class LivingWind {
	private LivingWind() {}

	private static final int REFRESH = 20;

	/**
	 * Set before any lookup, so a failed lookup is never retried. find() is synchronized, so only
	 * one thread resolves the handles.
	 */
	private static boolean looked;
	private static @Nullable MethodHandle serverGetAt, snapshotX, snapshotZ, clientX, clientZ, clientReady;

	public static boolean inUse() {
		if (!ModConfig.useLivingWind()) return false;
		find();
		// Either side alone is enough. ask() picks a side by the level's type.
		return serverGetAt != null || clientX != null;
	}

	private static synchronized void find() {
		if (looked) return;
		looked = true;
		if (!ModList.get().isLoaded("livingwind")) return;
		// A public lookup reaches only public members.
		MethodHandles.Lookup lookup = MethodHandles.publicLookup();
		// Each side resolves independently: a failure on one must not disable the other.
		try {
			Class<?> api = Class.forName("com.macatmovie.livingwind.api.WindApi");
			Class<?> snapshot = Class.forName("com.macatmovie.livingwind.wind.WindSnapshot");
			serverGetAt = lookup.findStatic(api, "getAt", MethodType.methodType(snapshot, ServerLevel.class, BlockPos.class));
			snapshotX = lookup.findVirtual(snapshot, "windX", MethodType.methodType(float.class));
			snapshotZ = lookup.findVirtual(snapshot, "windZ", MethodType.methodType(float.class));
		} catch (ReflectiveOperationException | LinkageError e) {
			serverGetAt = null;
			LoggerFactory.getLogger("berksheepmod").warn("Living Wind is installed but its server API was not found; using this mod's own wind", e);
		}
		try {
			Class<?> client = Class.forName("com.macatmovie.livingwind.api.ClientWindApi");
			MethodType at = MethodType.methodType(float.class, double.class, double.class, double.class);
			clientX = lookup.findStatic(client, "windXAt", at);
			clientZ = lookup.findStatic(client, "windZAt", at);
			clientReady = lookup.findStatic(client, "hasWindState", MethodType.methodType(boolean.class));
		} catch (ReflectiveOperationException | LinkageError e) {
			// Nulling clientX alone disables the whole client path, because ask() checks it before
			// clientReady.
			clientX = null;
		}
	}

	/**
	 * Cached wind per chunk column, already scaled by the mod's configuration:
	 * {@code [x, z, time, available]}.
	 */
	private static final Map<Level, Long2ObjectOpenHashMap<double[]>> CACHE = new WeakHashMap<>();

	public static @Nullable double[] at(Level level, double x, double z) {
		if (!inUse()) return null;
		// Flooring before the shift sends negatives to the right chunk: x = -0.5 gives -1, and -1
		// >> 4 gives chunk -1.
		int cx = Mth.floor(x) >> 4, cz = Mth.floor(z) >> 4;
		long key = ChunkPos.asLong(cx, cz);
		long now = level.getGameTime();
		Long2ObjectOpenHashMap<double[]> cache;
		synchronized (CACHE) {
			cache = CACHE.computeIfAbsent(level, l -> new Long2ObjectOpenHashMap<>());
			double[] kept = cache.get(key);
			// Failed reads are cached too, marked unavailable, so a missing field is not queried
			// again for REFRESH ticks. abs() also expires entries when game time jumps backward.
			if (kept != null && Math.abs(now - (long) kept[2]) < REFRESH) return kept[3] > 0 ? kept : null;
		}
		// Query outside the lock.
		double[] found = ask(level, (cx << 4) + 8, level.getSeaLevel() + 1, (cz << 4) + 8);
		double[] entry = found == null ? new double[]{0, 0, now, 0}
			: new double[]{found[0] * ModConfig.livingWindScale(), found[1] * ModConfig.livingWindScale(), now, 1};
		synchronized (CACHE) {
			// Dropping everything at once is enough to bound memory. Entries refill within one
			// REFRESH.
			if (cache.size() > 4096) cache.clear(); // keeps the cache bounded
			cache.put(key, entry);
			return found == null ? null : entry;
		}
	}

	@Nullable
	private static double[] ask(Level level, int x, int y, int z) {
		try {
			if (level instanceof ServerLevel server) {
				if (serverGetAt == null) return null;
				Object snapshot = serverGetAt.invoke(server, new BlockPos(x, y, z));
				if (snapshot == null) return null;
				// The cast fixes the call-site return type the handle must match. The float is
				// then widened to double.
				return new double[] {(float) snapshotX.invoke(snapshot), (float) snapshotZ.invoke(snapshot)};
			}
			if (clientX == null || !(boolean) clientReady.invoke()) return null;
			return new double[] {(float) clientX.invoke((double) x, (double) y, (double) z),
				(float) clientZ.invoke((double) x, (double) y, (double) z)};
		} catch (Throwable t) {
			// invoke() declares Throwable, so every error, including wrong types, ends up here.
			return null;   // any failure reads as no wind available
		}
	}

	public static void forget(Level level) {
		synchronized (CACHE) {
			CACHE.remove(level);
		}
	}
}
