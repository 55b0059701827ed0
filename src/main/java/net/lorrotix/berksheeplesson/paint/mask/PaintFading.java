package net.lorrotix.berksheeplesson.paint.mask;

import net.lorrotix.berksheeplesson.Item.ModItems;
import net.lorrotix.berksheeplesson.paint.BrushTip;
import net.lorrotix.berksheeplesson.paint.EntityPaint;
import net.lorrotix.berksheeplesson.paint.PaintGrid;
import net.lorrotix.berksheeplesson.paint.PaintNetwork;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Waxing and scraping painted entities: beeswax sets the wax flag on a painted entity, an axe
 * scrapes the wax off and resets the weathering stage. Unwaxed paint left in the rain weathers,
 * fading a stage at a time.
 */
@EventBusSubscriber(modid = "berksheepmod")
public final class PaintFading {
    /** Ticks between weathering checks: a minute. */
    static final int STAGE_TICKS = 1200;
    /** The last weathering stage; the paint fades no further. */
    static final int WEATHERED = 3;
    /** The share of its alpha the paint loses at each stage. */
    static final float FADE = 0.25F;

    private PaintFading() {}

    /** Once a minute, a painted, unwaxed entity standing in the rain weathers one stage. */
    @SubscribeEvent
    public static void onTick(EntityTickEvent.Post event) {
        Entity entity = event.getEntity();
        if (entity.level().isClientSide || entity.tickCount % STAGE_TICKS != 0
                || !entity.level().isRainingAt(entity.blockPosition())) {
            return;
        }
        EntityMasks masks = EntityMasks.of(entity);
        PaintGrid grid = EntityPaint.of(entity);
        if (masks == null || masks.waxed() || masks.weathering >= WEATHERED || grid == null) {
            return;
        }
        masks.weathering++;
        // Example: full alpha 255 fades to 191, then 143, then 107 at the last stage.
        for (int cell = 0; cell < grid.width() * grid.height(); cell++) {
            grid.set(cell, BrushTip.strip(grid.at(cell), FADE));
        }
        PaintNetwork.sync(entity, grid);
    }

    @SubscribeEvent
    public static void onInteract(PlayerInteractEvent.EntityInteract event) {
        ItemStack held = event.getItemStack();
        boolean wax = held.is(ModItems.BEESWAX.get());
        // Beeswax sets the wax and any axe scrapes it.
        boolean scrape = held.getItem() instanceof AxeItem;
        if (!wax && !scrape) {
            return;
        }
        Entity target = event.getTarget();
        EntityMasks masks = EntityMasks.of(target);
        // Scraping an unwaxed entity does nothing here; let the click through.
        if (masks == null || (scrape && !masks.waxed())) {
            return;
        }
        // Cancelling on both sides keeps client and server agreed that the click was used.
        // sidedSuccess gives SUCCESS on the client and CONSUME on the server.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.sidedSuccess(event.getLevel().isClientSide));
        // State changes happen on the server only. The client just reports the click as handled.
        if (event.getLevel().isClientSide) {
            return;
        }
        if (wax) {
            // The click stays cancelled here, so the beeswax is neither used up nor passed on.
            if (EntityPaint.of(target) == null) {
                // Nothing painted to wax.
                event.getEntity().displayClientMessage(
                        Component.translatable("message.berksheepmod.wax.no_paint"), true);
                return;
            }
            if (masks.waxed()) {
                event.getEntity().displayClientMessage(
                        Component.translatable("message.berksheepmod.wax.already"), true);
                return;
            }
            masks.setWaxed(true);
            // Creative players keep their beeswax.
            if (!event.getEntity().getAbilities().instabuild) {
                held.shrink(1);
            }
            target.level().playSound(null, target, SoundEvents.HONEYCOMB_WAX_ON, SoundSource.PLAYERS, 1F, 1F);
            particles(target, true);
        } else {
            // Scraping removes the wax, resets the weathering stage and damages the axe.
            masks.setWaxed(false);
            masks.weathering = 0;
            // Damage is charged to the hand that clicked, so a breaking axe is cleared from that
            // slot.
            held.hurtAndBreak(1, event.getEntity(),
                    LivingEntity.getSlotForHand(event.getHand()));
            target.level().playSound(null, target, SoundEvents.AXE_WAX_OFF,
                    SoundSource.PLAYERS, 1F, 1F);
            particles(target, false);
        }
        // Only the final wax flag goes to trackers. Weathering is not synced here.
        MaskNetwork.wax(target, masks.waxed());
    }

    private static void particles(Entity target, boolean on) {
        if (target.level() instanceof ServerLevel level) {
            // 16 particles centred at mid-height, spread half the width horizontally and a third
            // of the height vertically, with speed 0.5.
            level.sendParticles(on ? ParticleTypes.WAX_ON
                            : ParticleTypes.WAX_OFF,
                    target.getX(), target.getY() + (double) target.getBbHeight() / 2, target.getZ(),
                    16, target.getBbWidth() / 2, target.getBbHeight() / 3D, target.getBbWidth() / 2, 0.5);
        }
    }
}
