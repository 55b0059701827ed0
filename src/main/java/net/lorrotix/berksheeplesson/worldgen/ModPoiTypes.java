package net.lorrotix.berksheeplesson.worldgen;

import com.google.common.collect.ImmutableSet;

import java.util.function.Supplier;

import net.lorrotix.berksheeplesson.block.ModBlocks;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** POI types for the portal, whirlpool and mist gate blocks, covering every state of each block. */
public final class ModPoiTypes {

    private ModPoiTypes() {}

    public static final DeferredRegister<PoiType> POI_TYPES =
        DeferredRegister.create(ForgeRegistries.POI_TYPES, "berksheepmod");

    public static final RegistryObject<PoiType> ALGAE_PORTAL =
        register("algae_portal", ModBlocks.ALGAE_PORTAL);

    public static final RegistryObject<PoiType> ALGAE_WHIRLPOOL =
        register("algae_whirlpool", ModBlocks.ALGAE_WHIRLPOOL);

    public static final RegistryObject<PoiType> MIST_GATE =
        register("mist_gate", ModBlocks.MIST_GATE);

    /**
     * The block is resolved inside the supplier, so the block registry has to fill before the POI
     * types do; the set copies every state the block can take, so any state matches.
     */
    private static RegistryObject<PoiType> register(String name, Supplier<? extends Block> block) {
        // The 0 and 1 are the ticket count and search distance given to PoiType.
        return POI_TYPES.register(name, () -> new PoiType(ImmutableSet.copyOf(block.get().m_49965_()
            .m_61056_()), 0, 1));
    }

    /**
     * Call on the mod event bus so the POI types are created during registration.
     */
    public static void register(IEventBus modBus) {
        POI_TYPES.register(modBus);
    }
}
