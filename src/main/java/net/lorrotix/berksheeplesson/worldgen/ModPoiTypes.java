/*
 * Registers three point-of-interest types, each built lazily from its block supplier so that any
 * state of that block counts as the POI. Each type has zero tickets and a valid range of 1.
 * Nothing is created until register(IEventBus) attaches the deferred register to the mod bus.
 */
package net.lorrotix.berksheeplesson.worldgen;

import com.google.common.collect.ImmutableSet;

import java.util.function.Supplier;

import net.lorrotix.berksheeplesson.block.ModBlocks;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** POI types for the portal, whirlpool and mist gate blocks, covering every state of each block. */
public final class ModPoiTypes {

    private ModPoiTypes() {}

    public static final DeferredRegister<PoiType> POI_TYPES =
        DeferredRegister.create(Registries.POINT_OF_INTEREST_TYPE, "berksheepmod");

    public static final DeferredHolder<PoiType, PoiType> ALGAE_PORTAL =
        register("algae_portal", ModBlocks.ALGAE_PORTAL);

    public static final DeferredHolder<PoiType, PoiType> ALGAE_WHIRLPOOL =
        register("algae_whirlpool", ModBlocks.ALGAE_WHIRLPOOL);

    public static final DeferredHolder<PoiType, PoiType> MIST_GATE =
        register("mist_gate", ModBlocks.MIST_GATE);

    /**
     * block.get() runs inside the supplier, so the block is only read when the POI registry fires,
     * not when this class loads.
     */
    private static DeferredHolder<PoiType, PoiType> register(String name, Supplier<? extends Block> block) {
        return POI_TYPES.register(name, () -> new PoiType(ImmutableSet.copyOf(block.get().getStateDefinition()
            .getPossibleStates()), 0, 1));
    }

    /**
     * Without this call the holders above never resolve.
     */
    public static void register(IEventBus modBus) {
        POI_TYPES.register(modBus);
    }
}
