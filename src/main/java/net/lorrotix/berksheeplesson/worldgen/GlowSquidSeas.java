package net.lorrotix.berksheeplesson.worldgen;

import net.lorrotix.berksheeplesson.util.ModTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.EntityType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

/**
 * Lets glow squids also spawn in water, two blocks deep, inside biomes tagged
 * GLOW_SQUID_SEAS, in addition to the existing placement rules.
 */
@EventBusSubscriber(modid = "berksheepmod", bus = EventBusSubscriber.Bus.MOD)
public final class GlowSquidSeas {

    private GlowSquidSeas() {}

    @SubscribeEvent
    public static void onSpawnPlacements(final RegisterSpawnPlacementsEvent event) {
        // Combined with OR, this adds to the existing glow squid placement rules; it never narrows
        // them.
        event.register(EntityType.GLOW_SQUID,
                (type, level, reason, pos, random) -> level.getFluidState(pos).is(FluidTags.WATER)
                        && level.getFluidState(pos.above()).is(FluidTags.WATER)
                        && level.getBiome(pos).is(ModTags.Biomes.GLOW_SQUID_SEAS),
                RegisterSpawnPlacementsEvent.Operation.OR);
    }
}
