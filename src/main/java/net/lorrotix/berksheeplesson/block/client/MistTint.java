package net.lorrotix.berksheeplesson.block.client;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.block.ModBlocks;
import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;

/**
 * The colour of the mist the {@linkplain ModBlocks#AIR_TRACK air track} and
 * the {@linkplain ModBlocks#STORM_CLOUD storm cloud} are drawn in.
 *
 * <p>The mist takes the colour of the biome's water, drawn back towards white:
 * only a share of the water colour survives, and the storm cloud keeps less of
 * it than the ordinary mist.
 */
@EventBusSubscriber(modid = "berksheepmod", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class MistTint {

    private MistTint() {}

    /** How much of the biome's water colour survives, for the ordinary mist. */
    public static final float MIST_SHARE = 0.45f;

    /** How much survives for the storm cloud: half of {@link #MIST_SHARE}. */
    public static final float STORM_SHARE = 0.225f;

    @SubscribeEvent
    public static void onBlockColours(RegisterColorHandlersEvent.Block event) {
        event.register(
                (state, level, pos, tintIndex) -> tintIndex == 0
                        ? of(state, level, pos)
                        // Other tint layers stay white.
                        : 0xFFFFFF,
                ModBlocks.AIR_TRACK.get(), ModBlocks.STORM_CLOUD.get());
    }

    /**
     * The colour the mist is tinted with at a position.
     *
     * <p>White when there is no level or no position to ask for a biome.
     */
    public static int of(BlockState state, @Nullable BlockAndTintGetter level, @Nullable BlockPos pos) {
        // Without both a level and a position there is no biome to ask, so the mist stays plain
        // white.
        if (level == null || pos == null) return 0xFFFFFF;

        // Only the storm cloud gets the smaller share; any other block this tints uses the
        // ordinary mist share.
        float share = state.is(ModBlocks.STORM_CLOUD.get()) ? STORM_SHARE : MIST_SHARE;
        int water = BiomeColors.getAverageWaterColor(level, pos);

        int r = mix((water >> 16) & 0xFF, share);
        int g = mix((water >> 8) & 0xFF, share);
        int b = mix(water & 0xFF, share);
        // Plain 24-bit RGB with nothing in the top byte, as the colour handler returns it.
        return (r << 16) | (g << 8) | b;
    }

    /**
     * Brings a channel of the biome's water back towards white, keeping
     * {@code share} of it.
     */
    private static int mix(int channel, float share) {
        // Moves the channel from white towards the water colour by share. A channel of 0 at share
        // 0.45 gives 255 − 114.75 = 140. At the storm share 0.225 it gives 197.6, which rounds to
        // 198. Share 0 gives white; share 1 gives the channel unchanged.
        return Math.round(255f + (channel - 255) * share);
    }
}
