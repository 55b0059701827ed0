package net.lorrotix.berksheeplesson.weather;

import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.lorrotix.berksheeplesson.loot.SeaStackFishing;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Wreckage left by a dying whirlpool: planks and fishing loot floating on the
 * surface where it was.
 *
 * <p>Every check, the non-machine whirlpools near players are recorded. A
 * whirlpool recorded last check that is no longer seen, was weak (strength at
 * most 0.35) and sits in a loaded chunk scatters its wreckage.
 */
@EventBusSubscriber(modid = "berksheepmod")
public final class WhirlpoolWreckage {
    private WhirlpoolWreckage() {}

    private static final int EVERY = 10;                  // ticks between checks
    private static final double WATCH = 96.0;             // search radius around each player
    /** Lifespan in ticks of each dropped wreckage item. */
    private static final int LIFESPAN = 3600;             // 3 min

    /** Plank kinds the wreckage is made of. */
    private static final Item[] PLANKS = {
            Items.OAK_PLANKS, Items.SPRUCE_PLANKS, Items.DARK_OAK_PLANKS, Items.BIRCH_PLANKS
    };

    /** Per level, the whirlpools observed last check, keyed by position. */
    private static final Map<ServerLevel, Map<Long, Whirlpools.Whirlpool>> SEEN = new WeakHashMap<>();

    private static long key(Whirlpools.Whirlpool vortex) {
        // Positions are rounded to quarter blocks before mixing, so x 10.3 gives round(41.2) = 41.
        // Two whirlpools in the same quarter-block cell share a key and count as one.
        return Math.round(vortex.x() * 4) * 0x9E3779B97F4A7C15L ^ Math.round(vortex.z() * 4);
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // Client levels are skipped, so wreckage is spawned only on the server.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        long time = level.getGameTime();
        if (time % EVERY != 0) return;

        // SEEN is weakly keyed by level, so an unloaded level's record goes with it. The first
        // check in a level has nothing to compare against.
        Map<Long, Whirlpools.Whirlpool> last = SEEN.getOrDefault(level, Map.of());
        Map<Long, Whirlpools.Whirlpool> seenNow = new HashMap<>();
        // Without wind nothing is observed, so every whirlpool from last check
        // counts as gone.
        if (Wind.active(level)) {
            for (ServerPlayer player : level.players()) {
                for (Whirlpools.Whirlpool vortex : Whirlpools.near(
                        level, player.getX(), player.getZ(), WATCH, time)) {
                    if (vortex.made()) continue; // machine whirlpools never wreck
                    // A whirlpool seen from several players has one key, so it is stored once.
                    seenNow.put(key(vortex), vortex);
                }
            }
        }
        // Last check's whirlpools that are gone now and were weak leave wreckage.
        for (Map.Entry<Long, Whirlpools.Whirlpool> prior : last.entrySet()) {
            Whirlpools.Whirlpool vortex = prior.getValue();
            if (seenNow.containsKey(prior.getKey())) continue; // still observed
            // This is the strength recorded at the last check, so a whirlpool that was still
            // strong when last seen vanishes without wreckage.
            if (vortex.strength() > 0.35f) continue;
            BlockPos surface = BlockPos.containing(vortex.x(), level.getSeaLevel() - 1, vortex.z());
            // Unloaded spots are skipped, and because SEEN is replaced below, they never get
            // wreckage later.
            if (!level.isLoaded(surface)) continue;
            wreckage(level, vortex);
        }
        // Replacing the whole map means each vanished whirlpool is handled only once.
        SEEN.put(level, seenNow);
    }

    /** Scatters a whirlpool's wreckage around its centre: four to six planks
     *  and two or three rolls on the local fishing table. */
    public static void wreckage(ServerLevel level, Whirlpools.Whirlpool vortex) {
        RandomSource random = level.random;
        // Just below the sea surface.
        double y = Sea.surface(level) - 0.2;

        // Planks: mostly one kind, about a third another.
        Item grain = PLANKS[random.nextInt(PLANKS.length)];
        // grain and splinter can be the same kind, giving planks all of one type.
        Item splinter = PLANKS[random.nextInt(PLANKS.length)];
        int planks = 4 + random.nextInt(3);
        for (int i = 0; i < planks; i++) {
            // Each plank is the splinter kind with a chance of 1 in 3.
            drop(level, vortex, new ItemStack(random.nextInt(3) == 0 ? splinter : grain), y, random);
        }

        // Fish from the fishing table chosen by the biome at the centre.
        BlockPos surface = BlockPos.containing(vortex.x(), level.getSeaLevel() - 1, vortex.z());
        ResourceLocation table =
                ResourceLocation.parse(SeaStackFishing.tableFor(level.getBiome(surface)) + "/fish");
        LootTable loot =
                level.getServer().reloadableRegistries().getLootTable(
                        ResourceKey.create(Registries.LOOT_TABLE, table));
        // The fishing parameter set requires both an origin and a tool.
        LootParams params =
                new LootParams.Builder(level)
                        .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(surface))
                        .withParameter(LootContextParams.TOOL, ItemStack.EMPTY)
                        .create(LootContextParamSets.FISHING);
        // Each of the 2-3 rolls may return several stacks or none.
        int rolls = 2 + random.nextInt(2);
        for (int i = 0; i < rolls; i++) {
            for (ItemStack loose : loot.getRandomItems(params)) {
                drop(level, vortex, loose, y, random);
            }
        }

        LogUtils.getLogger()
                .debug("Whirlpool wreckage at {}, {}: {} planks, fish from {}",
                       Math.round(vortex.x()), Math.round(vortex.z()), planks, table);
        level.playSound(null, vortex.x(), y, vortex.z(),
                SoundEvents.BUBBLE_COLUMN_UPWARDS_AMBIENT, SoundSource.AMBIENT, 1.5f, 0.8f);
    }

    /** Drops one stack at a random point within 2.5 blocks of the centre,
     *  drifting outward. */
    private static void drop(ServerLevel level, Whirlpools.Whirlpool vortex, ItemStack stack,
                             double y, RandomSource random) {
        // Loot rolls can return empty stacks, so these are skipped.
        if (stack.isEmpty()) return;
        double angle = random.nextDouble() * Math.PI * 2.0;
        // Reach is uniform in distance, so drops cluster toward the centre rather than spreading
        // evenly over the disc.
        double reach = random.nextDouble() * 2.5;
        ItemEntity item = new ItemEntity(level,
                vortex.x() + Math.cos(angle) * reach, y, vortex.z() + Math.sin(angle) * reach, stack);
        // The drift follows the same angle, pushing each item away from the centre at 0.05 blocks
        // per tick.
        item.setDeltaMovement(Math.cos(angle) * 0.05, 0.0, Math.sin(angle) * 0.05);
        item.lifespan = LIFESPAN;
        item.setPickUpDelay(10);
        level.addFreshEntity(item);
    }
}
