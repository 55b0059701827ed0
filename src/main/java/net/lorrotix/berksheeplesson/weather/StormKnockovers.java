package net.lorrotix.berksheeplesson.weather;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.AbstractCandleBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/** Storm wind blowing out open flames: torches, lit campfires and lit
 * candles near the surface around players may go out when the wind at the
 * flame is strong enough.
 *
 * <p>Flames that cannot see the sky, or that the wind counts as sheltered,
 * never go out. Only loaded columns are looked at, a few tries per player
 * each tick. */
@EventBusSubscriber(modid = "berksheepmod")
public final class StormKnockovers {

    /** A gale below this has no business with flames. */
    private static final double KNOTS = 22.0;

    /** Block reach around each player. */
    private static final int REACH = 24;

    /**
     * Holds only the static tick handler.
     */
    private StormKnockovers() {}


    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // Client levels are skipped, and flames change only on the server.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Nothing happens without active wind and at least one cell.
        if (!Wind.active(level) || Storms.cells(level).isEmpty()) return;

        RandomSource random = level.random;
        long now = level.getGameTime();
        for (ServerPlayer player : level.players()) {
            // The wind just above the surface of the player's column.
            Vec3 at = player.position();
            // Samples the wind two blocks above the column's surface, so a player underground
            // still counts the surface gale.
            int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING,
                    BlockPos.containing(at).getX(), BlockPos.containing(at).getZ());
            double knots = Wind.knots(Wind.at(level, at.x, top + 2, at.z, now));
            if (knots < KNOTS) continue;

            // A handful of looks around the player, scaled by the wind.
            int tries = 4 + (int) ((knots - KNOTS) / 4.0);
            for (int n = 0; n < tries; n++) {
                // Offset is uniform in [-24, 24] on each axis.
                int x = (int) Math.floor(at.x) + random.nextInt(REACH * 2 + 1) - REACH;
                int z = (int) Math.floor(at.z) + random.nextInt(REACH * 2 + 1) - REACH;
                // Skip columns that are not loaded.
                BlockPos column = new BlockPos(x, level.getSeaLevel(), z);
                if (!level.isLoaded(column)) { continue; }

                // Find the flame, from one block below to three above the
                // surface.
                int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
                BlockPos pos = null;
                BlockState state = null;
                // Takes the lowest flame from one below to three above the surface.
                for (int dy = -1; dy <= 3; dy++) {
                    BlockPos spot = new BlockPos(x, ground + dy, z);
                    BlockState spotState = level.getBlockState(spot);
                    if (!flame(spotState)) { continue; }
                    pos = spot;
                    state = spotState;
                    break;
                }
                if (pos == null) { continue; }

                // Covered or sheltered flames stay lit.
                if (!level.canSeeSky(pos.above()) || Wind.sheltered(level, pos.above())) {
                    continue;
                }

                // The wind at the flame decides: the stronger it is, the
                // likelier the flame goes out.
                double here = Wind.knots(Wind.at(level, pos.getX() + 0.5,
                        pos.getY() + 0.5, pos.getZ() + 0.5, now));
                // The flame's own wind must also reach the threshold.
                if (here < KNOTS) continue;
                // Chance is 0.35 at 22 knots and reaches certainty at 48 knots.
                if (random.nextDouble() > 0.35 + (here - KNOTS) / 40.0) continue;

                blowOut(level, pos, state);
            }
        }
    }

    /** A flame the wind may work at. */
    private static boolean flame(BlockState state) {
        // Campfires are read for LIT directly. Candles check the property exists before reading
        // it.
        return state.is(Blocks.TORCH) || state.is(Blocks.WALL_TORCH)
                || state.is(Blocks.SOUL_TORCH) || state.is(Blocks.SOUL_WALL_TORCH)
                || (state.is(BlockTags.CAMPFIRES)
                        && state.getValue(BlockStateProperties.LIT))
                || ((state.is(BlockTags.CANDLES) || state.is(BlockTags.CANDLE_CAKES))
                        && state.hasProperty(BlockStateProperties.LIT)
                        && state.getValue(BlockStateProperties.LIT));
    }

    private static void blowOut(ServerLevel level, BlockPos pos, BlockState state) {
        double x = pos.getX() + 0.5;
        double y = pos.getY() + 0.6;
        double z = pos.getZ() + 0.5;
        level.sendParticles(ParticleTypes.SMOKE, x, y, z, 6, 0.15, 0.1, 0.15, 0.03);
        level.playSound(null, pos, SoundEvents.FIRE_EXTINGUISH,
                SoundSource.BLOCKS, 0.4F, 1.6F);

        if (state.is(BlockTags.CAMPFIRES)) {
            // The lit state is switched off by the setBlock that follows.
            CampfireBlock.dowse(null, level, pos, state);
            level.setBlock(pos, state.setValue(BlockStateProperties.LIT, false), Block.UPDATE_ALL_IMMEDIATE);
            level.gameEvent(null, GameEvent.BLOCK_CHANGE, pos);
        } else if (state.getBlock() instanceof AbstractCandleBlock) {
            AbstractCandleBlock.extinguish(null, state, level, pos);
        } else {
            // Torches have no unlit state: the torch drops where it stood.
            level.destroyBlock(pos, true);
        }
    }
}
