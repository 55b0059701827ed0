package net.lorrotix.berksheeplesson.worldgen;

import net.lorrotix.berksheeplesson.util.ModTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Lets glow squids also spawn in water, two blocks deep, inside biomes tagged
 * GLOW_SQUID_SEAS, in addition to the existing placement rules.
 */
@Mod.EventBusSubscriber(modid = "berksheepmod", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class GlowSquidSeas {

    private GlowSquidSeas() {}

    @SubscribeEvent
    public static void onSpawnPlacements(final SpawnPlacementRegisterEvent event) {
        // Combined with OR, this adds to the existing glow squid placement rules; it never narrows
        // them.
        event.register(EntityType.f_147034_,
                (type, level, reason, pos, random) -> level.m_6425_(pos).m_205070_(FluidTags.f_13131_)
                        && level.m_6425_(pos.m_7494_()).m_205070_(FluidTags.f_13131_)
                        && level.m_204166_(pos).m_203656_(ModTags.Biomes.GLOW_SQUID_SEAS),
                SpawnPlacementRegisterEvent.Operation.OR);
    }
}
