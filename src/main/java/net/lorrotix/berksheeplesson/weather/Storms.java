package net.lorrotix.berksheeplesson.weather;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lorrotix.berksheeplesson.util.ModConfig;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * The storm cells and summoned whirlpools of one dimension, plus the randomness that grows the storms.
 *
 * <p>Storms gather upwind of a random player, over sea biomes (or anywhere when land storms are
 * allowed), drift with the wind and throw lightning while they are strong.</p>
 */
@EventBusSubscriber(modid = "berksheepmod")
public final class Storms extends SavedData {

    /** The biomes storms may gather over. */
    public static final TagKey<Biome> SEAS =
            TagKey.create(Registries.BIOME, ResourceLocation.fromNamespaceAndPath("berksheepmod", "wave_seas"));

    /**
     * Key this dimension's storm data is saved under; changing it leaves existing saved storms
     * unread.
     */
    private static final String NAME = "berksheepmod_storms";

    /** Ticks between attempts to gather a storm. */
    private static final int CHECK_EVERY = 4 * 50;

    /** The most cells one dimension may carry. */
    private static final int MAX = 10;

    /** Ticks between strike rolls. */
    private static final int STRIKE_EVERY = 20;

    /** The storm cells the client was last told about. */
    private static volatile List<StormCell> clientCells = List.of();

    /**
     * Only ever set by acceptOnClient; on a server this stays whatever the last local client
     * packet set.
     */
    private static volatile boolean clientActive;

    /** Whether storms may gather over land in the client's dimension. */
    private static volatile boolean clientLand;

    /** The summoned whirlpools the client was last told about. */
    private static volatile List<Whirlpools.Summoned> clientSummoned = List.of();

    /**
     * Server-side truth; every change here must call setDirty and sync, or it is lost on save or
     * unseen by clients.
     */
    private final List<StormCell> cells = new ArrayList<>();

    private final List<Whirlpools.Summoned> summoned = new ArrayList<>();

    /**
     * Starts at 1, load clamps it to at least 1, and put keeps it above every id it is given.
     */
    private int nextId = 1;

    /** The storms in this level — empty when weather is switched off. */
    public static List<StormCell> cells(Level level) {
        if (!ModConfig.weatherEnabled()) return List.of();
        // A read-only view, not a copy, so callers see later changes and must not hold it across
        // ticks.
        if (level instanceof ServerLevel server) return Collections.unmodifiableList(of(server).cells);
        return clientCells;
    }

    /** The summoned whirlpools — a server answers truth, a client what it was told. */
    public static List<Whirlpools.Summoned> summoned(Level level) {
        if (level instanceof ServerLevel server) return Collections.unmodifiableList(of(server).summoned);
        return clientSummoned;
    }

    /** A client keeps the storm state it is told. */
    public static void acceptOnClient(boolean active, boolean land, List<StormCell> cells,
                                      List<Whirlpools.Summoned> summoned) {
        clientActive = active;
        clientLand = land;
        // Each list is swapped in whole through a volatile field, so a reader gets one consistent
        // snapshot.
        clientCells = List.copyOf(cells);
        clientSummoned = List.copyOf(summoned);
    }

    /** Whether the client's dimension has active weather. */
    public static boolean activeOnClient() {
        return clientActive;
    }

    /** Whether the client's dimension allows storms over land. */
    public static boolean landOnClient() {
        return clientLand;
    }

    /**
     * Summon a whirlpool at {@code (x, z)} of the given radius, lasting {@code ticks} ticks.
     */
    public Whirlpools.Summoned summon(ServerLevel level, double x, double z, float radius, int ticks, int spin) {
        long now = level.getGameTime();
        Whirlpools.Summoned pool = new Whirlpools.Summoned(x, z, radius, now, now + ticks, spin);
        summoned.add(pool);
        setDirty();
        sync(level);
        return pool;
    }

    /**
     * Still every summoned whirlpool that is still turning.
     *
     * <p>Each keeps its place and fades out where it stands, over a time
     * scaled by its current strength.</p>
     *
     * @return how many whirlpools were stilled
     */
    public int calmSummoned(ServerLevel level) {
        long now = level.getGameTime();
        int stilled = 0;
        for (int i = 0; i < summoned.size(); i++) {
            Whirlpools.Summoned pool = summoned.get(i);
            // Pools already past their end are left alone and not counted.
            if (pool.end() <= now) continue;
            float standing = pool.strength(now);
            // Fade time scales with strength and never drops below 20 ticks: strength 0.5 gives
            // 100 ticks, 0.05 gives 20.
            long end = now + Math.max(20, Math.round(standing * 200));
            // Start is pulled back to at least 200 ticks before now; position, radius and spin are
            // kept.
            summoned.set(i, new Whirlpools.Summoned(pool.x(), pool.z(), pool.radius(),
                    Math.min(pool.start(), now - 200), end, pool.spin()));
            stilled++;
        }
        // Marks dirty and syncs even when nothing was stilled.
        setDirty();
        sync(level);
        return stilled;
    }

    /**
     * Creates empty storm data on first use in a dimension; otherwise loads it through load.
     */
    public static Storms of(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(Storms::new, (tag, registries) -> load(tag), null), NAME);
    }

    /**
     * Server only; while the wind is inactive nothing expires, gathers or strikes.
     */
    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!Wind.active(level)) return;
        Storms storms = of(level);
        long now = level.getGameTime();
        // Expiry runs before gathering, so a slot freed this tick counts toward MAX.
        boolean changed = storms.cells.removeIf(cell -> cell.over(now));
        // A summoned pool is kept 40 ticks past its end before it is dropped.
        changed |= storms.summoned.removeIf(pool -> now > pool.end() + 40);
        if (changed) {
            storms.setDirty();
            sync(level);
        }

        // Both checks key off game time, so they run every 200 and every 20 ticks respectively.
        if (now % CHECK_EVERY == 0) storms.maybeGather(level);
        if (now % STRIKE_EVERY == 0) storms.strike(level);
    }

    /** Gather a new storm for this dimension, sometimes. */
    private void maybeGather(ServerLevel level) {
        double perHour = ModConfig.stormsPerHour();
        if (perHour <= 0) return;
        List<ServerPlayer> players = level.players();
        // No players means no storms, and a full dimension gathers no more.
        if (players.isEmpty() || cells.size() >= MAX) return;

        RandomSource random = level.random;
        // One random player per check, so busy areas are not favoured by player count.
        ServerPlayer near = players.get(random.nextInt(players.size()));
        Vec3 spot = upwindSea(level, near.position(), random);
        if (spot == null) return;

        StormProfile profile = StormProfile.of(level.getBiome(BlockPos.containing(spot.x, level.getSeaLevel(), spot.z)));
        // 72,000 ticks is an hour at 20 ticks a second. With 2 per hour and frequency 1 this is 2
        // × 200 / 72,000 ≈ 0.0056 per check, about 2 over the 360 checks in an hour.
        double chance = perHour * profile.frequency * CHECK_EVERY / 72_000.0;
        if (random.nextDouble() >= chance) return;

        gather(level, spot, profile, random);
    }

    /** Gather a storm upwind of {@code near}, if a spot is found. */
    public boolean gatherNear(ServerLevel level, Vec3 near, RandomSource random) {
        Vec3 spot = upwindSea(level, near, random);
        if (spot == null) return false;

        gather(level, spot, StormProfile.of(level.getBiome(BlockPos.containing(spot.x, level.getSeaLevel(), spot.z))), random);
        return true;
    }

    /** One storm gathers where {@link #upwindSea} said it would. */
    private void gather(ServerLevel level, Vec3 spot, StormProfile profile, RandomSource random) {
        // Knots are capped by the config maximum whatever the profile rolls.
        float knots = (float) Math.min(profile.knots(random), ModConfig.stormMaxKnots());
        // Radius 28 to 128; one in eight is ×1.6, up to about 205, before the profile's size
        // scales it.
        double radius = 28 + random.nextInt(101);
        if (random.nextInt(8) == 0) radius *= 1.6;
        // Life is 6,000 to 14,399 ticks scaled by profile and config; the cast truncates.
        int life = (int) ((6000 + random.nextInt(8400)) * profile.life * ModConfig.stormLength());
        add(level, spot.x, spot.z, (float) (radius * profile.size), knots, life, random);
    }

    /**
     * A spot 160 to 320 blocks upwind of {@code near} where a storm may gather.
     *
     * <p>Tries eight headings around the upwind direction; returns null if none
     * lands over a sea biome and land storms are not allowed.</p>
     */
    private static Vec3 upwindSea(ServerLevel level, Vec3 near, RandomSource random) {
        Vec3 wind = Wind.settled(level, near.x, near.z);
        // Near-still wind has no meaningful heading, so a random one is used.
        double heading = wind.lengthSqr() > 1.0e-4 ? Math.atan2(wind.z, wind.x)
                : random.nextDouble() * Math.PI * 2;
        for (int attempt = 0; attempt < 8; attempt++) {
            // Adding π turns the downwind heading upwind; the jitter is ±0.6 radians.
            double upwind = heading + Math.PI + (random.nextDouble() - 0.5) * 1.2;
            // Distance is uniform from 160 to 320 blocks.
            double distance = 160 + random.nextDouble() * 160;
            double x = near.x + Math.cos(upwind) * distance;
            double z = near.z + Math.sin(upwind) * distance;
            // Biome is sampled at sea level; with land storms allowed the first heading always
            // succeeds.
            if (!StormProfile.gathersOver(level.getBiome(BlockPos.containing(x, level.getSeaLevel(), z)))
                    && !Wind.landStorms(level))
                continue;
            // The returned spot sits at sea level.
            return new Vec3(x, level.getSeaLevel(), z);
        }
        return null;
    }

    /** Bring a storm to a place, drifting with the wind there. */
    public StormCell add(ServerLevel level, double x, double z, float radius, float knots, int life, RandomSource random) {
        Vec3 drift = Wind.settled(level, x, z);
        // Storms drift 0.04 to 0.09 blocks a tick along the wind; a still wind leaves them
        // stationary.
        double speed = 0.04 + random.nextDouble() * 0.05;
        double length = drift.length();
        double vx = length > 1.0e-4 ? drift.x / length * speed : 0;
        double vz = length > 1.0e-4 ? drift.z / length * speed : 0;
        StormCell cell = new StormCell(nextId++, x, z, vx, vz, radius, level.getGameTime(),
                life, StormCell.powerFor(knots), knots);
        cells.add(cell);
        setDirty();
        sync(level);
        return cell;
    }

    /** Put an existing storm in the sky, keeping the id counter ahead of it. */
    public void put(ServerLevel level, StormCell cell) {
        cells.add(cell);
        // Keeps later generated ids from colliding with a cell put back with its own id.
        nextId = Math.max(nextId, cell.id() + 1);
        setDirty();
        sync(level);
    }

    /** The next unused storm id. */
    public int nextId() {
        return nextId;
    }

    /** Calm every storm in this dimension. */
    public int clear(ServerLevel level) {
        int count = cells.size();
        // Only storm cells are cleared; summoned whirlpools stay.
        cells.clear();
        setDirty();
        sync(level);
        return count;
    }

    // -----------------------------------------------------------------
    // Lightning
    // -----------------------------------------------------------------

    private void strike(ServerLevel level) {
        long now = level.getGameTime();
        RandomSource random = level.random;
        for (StormCell cell : cells) {
            float strength = cell.strength(now);
            // Only cells at half strength or more strike; at strength 1 each 20-tick roll hits 30%
            // of the time.
            if (strength < 0.5f) continue;
            if (random.nextFloat() >= 0.3f * strength) continue;

            double angle = random.nextDouble() * Math.PI * 2;
            // Square root of a uniform value spreads strikes evenly over a disc of 0.7 × radius
            // instead of crowding the centre.
            double reach = Math.sqrt(random.nextDouble()) * cell.radius() * 0.7;
            int x = (int) Math.floor(cell.centreX(now) + Math.cos(angle) * reach);
            int z = (int) Math.floor(cell.centreZ(now) + Math.sin(angle) * reach);

            BlockPos probe = new BlockPos(x, level.getSeaLevel(), z);
            // Unloaded columns are skipped so a strike never loads chunks.
            if (!level.isLoaded(probe)) continue;
            // Local storm reach thins strikes further, as a probability per roll.
            if (random.nextDouble() >= Wind.stormReach(level, x + 0.5, z + 0.5)) continue;

            // MOTION_BLOCKING puts the bolt on the topmost surface, including leaves and fluids.
            BlockPos spot = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, probe);
            LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
            if (bolt == null) continue;
            bolt.moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5);
            level.addFreshEntity(bolt);
        }
    }

    // -----------------------------------------------------------------
    // Sync
    // -----------------------------------------------------------------

    public static void sync(ServerLevel level) {
        // Reports whether the dimension has weather, as syncTo does, so the client drops it when off.
        List<StormCell> list = List.copyOf(of(level).cells);
        List<Whirlpools.Summoned> pools = List.copyOf(of(level).summoned);
        boolean land = Wind.landStorms(level);
        // Every player in the level receives the same immutable copies.
        for (ServerPlayer player : level.players()) WeatherNetwork.sendStorms(player, Wind.active(level), land, list, pools);
    }

    /**
     * When the wind is inactive, empty lists and land false are sent, so the client drops stale
     * storms.
     */
    private static void syncTo(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        boolean active = Wind.active(level);
        WeatherNetwork.sendStorms(player, active, active && Wind.landStorms(level),
                active ? List.copyOf(of(level).cells) : List.of(),
                active ? List.copyOf(of(level).summoned) : List.of());
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) syncTo(player);
    }

    @SubscribeEvent
    public static void onChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) syncTo(player);
    }

    /** Resend the storm state to a respawned player. */
    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) syncTo(player);
    }

    /** Drop a dimension's wind data when it unloads. */
    @SubscribeEvent
    public static void onUnload(LevelEvent.Unload event) {
        // Only wind data is dropped; the storm saved data is left to the level's storage.
        if (event.getLevel() instanceof Level level) Wind.forget(level);
    }

    // -----------------------------------------------------------------
    // Persistence
    // -----------------------------------------------------------------

    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // The keys Cells, Whirlpools and NextId must match those read in load.
        ListTag list = new ListTag();
        for (StormCell cell : cells) list.add(cell.save());
        tag.put("Cells", list);
        ListTag pools = new ListTag();
        for (Whirlpools.Summoned pool : summoned) pools.add(pool.save());
        tag.put("Whirlpools", pools);
        tag.putInt("NextId", nextId);
        return tag;
    }

    private static Storms load(CompoundTag tag) {
        Storms storms = new Storms();
        // A missing or mistyped list reads as empty, so older saves load with no storms.
        for (Tag entry : tag.getList("Cells", Tag.TAG_COMPOUND)) {
            storms.cells.add(StormCell.load((CompoundTag) entry));
        }
        for (Tag entry : tag.getList("Whirlpools", Tag.TAG_COMPOUND)) {
            storms.summoned.add(Whirlpools.Summoned.load((CompoundTag) entry));
        }
        // A missing NextId reads 0; the clamp keeps ids starting at 1.
        storms.nextId = Math.max(1, tag.getInt("NextId"));
        return storms;
    }
}
