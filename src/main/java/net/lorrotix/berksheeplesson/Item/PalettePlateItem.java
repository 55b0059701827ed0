package net.lorrotix.berksheeplesson.Item;

import java.util.List;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.paint.EntityPaint;
import net.lorrotix.berksheeplesson.paint.PaintGrid;
import net.lorrotix.berksheeplesson.paint.PaintNetwork;
import net.lorrotix.berksheeplesson.paint.PatternLayers;
import net.lorrotix.berksheeplesson.paint.SurfaceStencils;
import net.lorrotix.berksheeplesson.paint.TeamColours;
import net.lorrotix.berksheeplesson.paint.client.PaintLibraryScreen;
import net.lorrotix.berksheeplesson.util.DistExecutor;
import net.lorrotix.berksheeplesson.util.StackTag;
import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * A plate keeps one pattern under the Pattern tag. That tag holds an Entity id or a Surface name,
 * a Grid and optional Layers. The creature is read and written through the Entity id.
 */
public class PalettePlateItem extends Item {

    private static final String PATTERN = "Pattern";

    public PalettePlateItem(Properties properties) {
        super(properties);
    }

    // ── what's loaded ────────────────────────────────────────

    /** Whether this plate carries a creature or surface pattern. */
    public static boolean isLoaded(ItemStack stack) {
        CompoundTag pattern = StackTag.getTagElement(stack, PATTERN);
        // A Grid alone does not count as loaded. Either a creature or a surface must be named.
        return pattern != null && (pattern.contains("Entity") || pattern.contains("Surface"));
    }

    @Nullable
    public static PaintGrid gridOf(ItemStack stack) {
        CompoundTag pattern = StackTag.getTagElement(stack, PATTERN);
        return pattern == null ? null : PaintGrid.load(pattern.getCompound("Grid"));
    }

    /** Null if the recorded creature is not registered. */
    @Nullable
    public static EntityType<?> creatureOf(ItemStack stack) {
        CompoundTag pattern = StackTag.getTagElement(stack, PATTERN);
        if (pattern == null) return null;
        ResourceLocation id = ResourceLocation.tryParse(pattern.getString("Entity"));
        // containsKey comes first because the entity registry falls back to a default type for an
        // unknown id.
        return id != null && BuiltInRegistries.ENTITY_TYPE.containsKey(id)
                ? BuiltInRegistries.ENTITY_TYPE.get(id) : null;
    }

    /**
     * A copy of the plate's layer capture, or an empty tag when it carries
     * none.
     */
    public static CompoundTag layersOf(ItemStack stack) {
        CompoundTag pattern = StackTag.getTagElement(stack, PATTERN);
        // Returns a copy so callers cannot change the stack's stored tag.
        return pattern == null ? new CompoundTag() : pattern.getCompound("Layers").copy();
    }

    /**
     * Load this plate with a creature's pixel grid and, optionally, the
     * layer capture that is applied over it.
     */
    public static void load(ItemStack stack, EntityType<?> entity, PaintGrid grid) {
        // With empty layers no Layers key is written.
        load(stack, entity, grid, new CompoundTag());
    }

    public static void load(ItemStack stack, EntityType<?> entity, PaintGrid grid, CompoundTag layers) {
        CompoundTag pattern = new CompoundTag();
        pattern.putString("Entity", String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(entity)));
        pattern.put("Grid", grid.save());
        // Store the layers only when there are any.
        if (!layers.isEmpty()) pattern.put("Layers", layers.copy());
        // Replaces the whole pattern, so Layers left over from an earlier load disappear.
        StackTag.getOrCreateTag(stack).put(PATTERN, pattern);
    }

    private static void wipe(ItemStack stack) {
        StackTag.removeTagKey(stack, PATTERN);
    }

    // ── taking and applying ──────────────────────────────────

    @EventBusSubscriber(modid = "berksheepmod")
    public static final class OnCreature {
        private OnCreature() {}

        /**
         * Right-clicking the creature itself is the whole interface: take a
         * pattern or place one, depending on what the plate currently is.
         */
        @SubscribeEvent
        public static void onInteract(PlayerInteractEvent.EntityInteract event) {
            if (!(event.getItemStack().getItem() instanceof PalettePlateItem)) return;
            // Only living targets are handled; any other target keeps its
            // usual behaviour.
            if (event.getTarget() instanceof LivingEntity living) {
                // Cancelling stops the target's own interaction from also running.
                event.setCanceled(true);
                // The client reports success; the server reports what the
                // plate actually did.
                event.setCancellationResult(event.getLevel().isClientSide
                        ? InteractionResult.SUCCESS
                        : use(event.getEntity(), living, event.getHand()));
            }
        }
    }

    private static InteractionResult use(Player player, LivingEntity target, InteractionHand hand) {
        ItemStack plate = player.getItemInHand(hand);
        // The refusal comes before anything else, even for a loaded plate.
        if (!EntityPaint.paintable(target)) {
            say(player, EntityPaint.refusal(target));
            return InteractionResult.CONSUME;
        }

        if (!isLoaded(plate)) {
            // Capture the layers first; without a pixel grid, their canvas
            // gives the size of the plate's grid.
            CompoundTag layers = PatternLayers.capture(target);
            PaintGrid grid = EntityPaint.of(target);
            // The layer canvas supplies width and height only when the creature has no pixel grid.
            int[] canvas = grid == null ? PatternLayers.canvasOf(layers) : null;

            if (grid == null && canvas == null) {
                say(player, "message.berksheepmod.paint.nothing_to_take");
                return InteractionResult.CONSUME;
            }
            load(plate,
                target.getType(),
                grid != null ? grid.copy() : new PaintGrid(canvas[0], canvas[1]),
                layers);
            player.level().playSound(null, target, SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 1F, 1F);
            player.displayClientMessage(Component.translatable(
                "message.berksheepmod.paint.taken", target.getType().getDescription()), true);
            return InteractionResult.CONSUME;
        }

        // A surface stencil cannot paint a creature; refuse it and say why.
        String surface = SurfaceStencils.surfaceOf(plate);
        // isLoaded also counts surface stencils, so they must be turned away here before the
        // creature is read.
        if (surface != null) {
            player.displayClientMessage(Component.translatable(
                "message.berksheepmod.paint.plate_is_stencil", SurfaceStencils.nameOf(surface)), true);
            return InteractionResult.CONSUME;
        }

        EntityType<?> loaded = creatureOf(plate);
        PaintGrid pattern = gridOf(plate);
        if (loaded == null || pattern == null) {
            // Loaded, but without a usable creature or grid.
            say(player, "message.berksheepmod.paint.broken_plate");
            return InteractionResult.CONSUME;
        }
        // The creature type must match exactly.
        if (loaded != target.getType()) {
            player.displayClientMessage(Component.translatable(
                "message.berksheepmod.paint.wrong_creature", loaded.getDescription()), true);
            return InteractionResult.CONSUME;
        }

        // Set the pixels first, then apply the layers over them.
        EntityPaint.PAINT.of(target).ifPresent(paint -> {
            // Copied so the plate's grid stays apart from the creature's and can be applied again.
            paint.setGrid(pattern.copy());
            PaintNetwork.sync(target, paint.grid());
        });
        PatternLayers.apply(target, layersOf(plate));
        player.level().playSound(null, target, SoundEvents.DYE_USE, SoundSource.PLAYERS, 1F, 1F);
        player.displayClientMessage(Component.translatable(
            "message.berksheepmod.paint.applied"), true);
        return InteractionResult.CONSUME;
    }

    /**
     * A plain right-click with a banner stencil applies its grid as team
     * colours; any other plain right-click opens the pattern library. A
     * sneak right-click wipes a loaded plate.
     */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only a banner stencil claims the plain click.
        if (!player.isSecondaryUseActive()
            && "banner".equals(SurfaceStencils.surfaceOf(stack))) {
            if (player instanceof ServerPlayer serverPlayer) {
                PaintGrid grid = gridOf(stack);
                if (grid != null) {
                    player.displayClientMessage(TeamColours.apply(serverPlayer, grid), true);
                }
            }
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }
        if (!player.isSecondaryUseActive()) {
            if (level.isClientSide) {
                // Goes through DistExecutor so the screen class is only touched on the client.
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> PaintLibraryScreen::open);
            }
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }
        // A sneak-click with an unloaded plate passes and has nothing to wipe.
        if (!isLoaded(stack)) return InteractionResultHolder.pass(stack);

        // Only the server wipes the plate. The client just reports success.
        if (!level.isClientSide) {
            wipe(stack);
            say(player, "message.berksheepmod.paint.wiped");
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    private static void say(Player player, String key) {
        player.displayClientMessage(Component.translatable(key), true);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext tooltipContext, List<Component> components, TooltipFlag flag) {
        EntityType<?> creature = creatureOf(stack);
        PaintGrid grid = gridOf(stack);

        // A surface plate is a stencil: it carries a grid but no creature.
        String surface = SurfaceStencils.surfaceOf(stack);
        // A surface is checked before a creature, so a stencil never shows the creature lines.
        if (surface != null && grid != null) {
            components.add(Component.translatable("item.berksheepmod.palette_plate.stencil",
                SurfaceStencils.nameOf(surface)).withStyle(ChatFormatting.GRAY));
            components.add(Component.translatable("item.berksheepmod.palette_plate.size",
                    grid.width(), grid.height()).withStyle(ChatFormatting.DARK_GRAY));
        }
        else if (creature != null && grid != null) {
            components.add(Component.translatable(
                "item.berksheepmod.palette_plate.for", creature.getDescription()
            ).withStyle(ChatFormatting.GRAY));
            components.add(Component.translatable(
                "item.berksheepmod.palette_plate.size", grid.width(), grid.height()
            ).withStyle(ChatFormatting.DARK_GRAY));
            // A plate with layers says how many.
            int layers = layersOf(stack).size();
            if (layers > 0) {
                components.add(Component.translatable(
                    "item.berksheepmod.palette_plate.layers", layers
                ).withStyle(ChatFormatting.DARK_GRAY));
            }
            // The hint depends on whether the plate has a custom name.
            components.add(Component.translatable(
                stack.has(DataComponents.CUSTOM_NAME)
                    ? "item.berksheepmod.palette_plate.save_hint"
                    : "item.berksheepmod.palette_plate.name_hint"
            ).withStyle(ChatFormatting.DARK_GRAY));
        }
        else {
            components.add(Component.translatable("item.berksheepmod.palette_plate.empty")
                .withStyle(ChatFormatting.GRAY));
        }
    }
}
