package net.lorrotix.berksheeplesson.race;

import java.util.UUID;

import net.lorrotix.berksheeplesson.block.TrackBlock;
import net.lorrotix.berksheeplesson.block.entity.DragonHornBlockEntity;
import net.lorrotix.berksheeplesson.block.HornMonument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * The trackside staff roster, derived from who has claimed a horn.
 *
 * <p>Once any loaded horn has a chieftain, the staff are the chieftains and heirs of
 * the claimed horns. Until then, everyone counts as staff.
 */
@EventBusSubscriber(modid = "berksheepmod")
public class RaceStaff {
    private RaceStaff() {}

    /** Whether this player counts as staff on this level. */
    public static boolean isStaff(ServerLevel level, UUID player) {
        // Only loaded horns with a chieftain count as claims.
        boolean anyClaimed = false;
        for (BlockPos station : SignalNetwork.get(level).allStations()) {
            // A horn is looked for HORN_RISE above the footing, which is one block above each station.
            BlockPos dragon = HornMonument.hornAbove(station.above());
            // Unloaded stations and unclaimed horns are skipped when counting claims.
            if (!level.isLoaded(dragon)
                    || !(level.getBlockEntity(dragon) instanceof DragonHornBlockEntity horn)
                    || horn.chieftain() == null) {
                continue;
            }
            anyClaimed = true;
            if (horn.isChieftain(player) || horn.isHeir(player)) {
                // The first claimed horn naming the player as chieftain or heir settles it.
                return true;
            }
        }
        // With no loaded claimed horn, everyone is staff. Unloading every claimed horn therefore
        // lets anyone break track.
        return !anyClaimed;
    }

    /**
     * Only staff and creative players may break track blocks, except those that are
     * always visible.
     */
    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        // Client-side break events are left alone.
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (!(event.getState().getBlock() instanceof TrackBlock track)) {
            return;
        }
        if (track.alwaysVisible()) {
            return;
        }
        // A breaker that is not a ServerPlayer ends up null and is let through.
        ServerPlayer breaker = event.getPlayer() instanceof ServerPlayer p ? p : null;
        if (breaker == null || breaker.isCreative()) {
            return;
        }
        if (isStaff(level, breaker.getUUID())) {
            return;
        }
        // Cancelling keeps the block. The message shows on the action bar.
        event.setCanceled(true);
        breaker.displayClientMessage(Component.translatable("message.berksheepmod.track.not_staff"), true);
    }
}
