/*
 * Lets a palette plate copy paint from a surface and paint it back, by cancelling right-clicks on
 * canvases, on banners, on shield stands holding a shield, and on armour stands. On the client
 * each handled click only returns SUCCESS; on the server an empty plate stores the surface's grid
 * in its "Pattern" compound along with the surface name, and a loaded plate writes its grid back
 * only onto the same kind of surface. Banners, shields and armour share stencil, which receives
 * each surface's read and write as lambdas. Canvases take their own path because the plate also
 * carries the whole canvas look.
 */
package net.lorrotix.berksheeplesson.paint;

import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.Item.PalettePlateItem;
import net.lorrotix.berksheeplesson.block.entity.ShieldStandBlockEntity;
import net.lorrotix.berksheeplesson.paint.canvas.CanvasBlockEntity;
import net.lorrotix.berksheeplesson.paint.canvas.CanvasLook;
import net.lorrotix.berksheeplesson.util.StackTag;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/** Takes and applies palette plate stencils on canvases, banners, shield stands and armour stands. */
@EventBusSubscriber(modid = "berksheepmod")
public final class SurfaceStencils {

    /**
     * Surface names are stored under SURFACE in the plate's "Pattern" compound and also form
     * translation keys, such as stencil.berksheepmod.banner.
     */
    public static final String SURFACE = "Surface";
    public static final String BANNER  = "banner";
    public static final String SHIELD  = "shield";
    public static final String CANVAS  = "canvas";

    private SurfaceStencils() {}


    /** Surface name for the armour piece in the given slot. */
    public static String armour(EquipmentSlot slot) {
        // HEAD gives "armour_head", which serves both as the stored surface and in its translation
        // key.
        return "armour_" + slot.getName();
    }

    /** The surface the plate's stencil was taken from, or {@code null}. */
    @Nullable
    public static String surfaceOf(ItemStack plate) {
        // A plate with no "Pattern" compound, or one without a surface entry, gives null; callers
        // show the plate_is_creature message for it.
        CompoundTag pattern = StackTag.getTagElement(plate, "Pattern");
        return pattern != null && pattern.contains(SURFACE) ? pattern.getString(SURFACE) : null;
    }

    public static Component nameOf(String surface) {
        return Component.translatable("stencil.berksheepmod." + surface);
    }

    /** Every surface name a stencil can hold. */
      public static final Set<String> KINDS = Set.of(BANNER, SHIELD,
        armour(EquipmentSlot.HEAD), armour(EquipmentSlot.CHEST),
        armour(EquipmentSlot.LEGS), armour(EquipmentSlot.FEET), CANVAS);

    public static final String FILE_NAMESPACE = "stencil";

    /** Stores a stencil of the grid, tagged with its surface, on the plate. */
    public static void load(ItemStack plate, String surface, PaintGrid grid) {
        // Replaces any earlier "Pattern" compound whole, so an old "Canvas" entry is dropped;
        // canvas adds its look only after this call.
        CompoundTag pattern = new CompoundTag();
        pattern.putString(SURFACE, surface);
        pattern.put("Grid", grid.save());
        StackTag.getOrCreateTag(plate).put("Pattern", pattern);
    }


    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Other items return without cancelling, so the normal block interaction goes ahead.
        ItemStack plate = event.getItemStack();
        if (!(plate.getItem() instanceof PalettePlateItem)) {
            return;
        }

        Level level = event.getLevel();
        BlockPos pos = event.getPos();
        BlockEntity found = level.getBlockEntity(pos);

        // Canvas is checked first; a shield stand without a shield is not handled, and that click
        // goes on as usual.
        if (found instanceof CanvasBlockEntity canvas) {
            // A click with no reported face samples or paints the north face.
            finish(event, level.isClientSide ? InteractionResult.SUCCESS
                    : canvas(event.getEntity(), plate, canvas,
                    event.getFace() == null ? Direction.NORTH : event.getFace()));
        }
        else if (found instanceof BannerBlockEntity banner) {
            // On the client nothing changes, but the event is still cancelled so the banner's own
            // use does not run.
            finish(event, level.isClientSide ? InteractionResult.SUCCESS
                    : stencil(event.getEntity(), plate, BANNER,
                    () -> SurfacePaint.read(SurfacePaint.paintTag(banner)),
                    grid -> {
                        SurfacePaint.write(banner, grid);
                        // Marks the banner as changed so the new persistent data is saved with it.
                        banner.setChanged();
                        // UPDATE_CLIENTS sends the update to clients. Without it they would not see the
                        // new persistent data.
                        level.sendBlockUpdated(pos, banner.getBlockState(), banner.getBlockState(), Block.UPDATE_CLIENTS);
                    }));
        }
        else if (found instanceof ShieldStandBlockEntity stand && SurfacePaint.isShield(stand.shield())) {
            finish(event, level.isClientSide ? InteractionResult.SUCCESS
                    : stencil(event.getEntity(), plate, SHIELD,
                    () -> SurfacePaint.read(SurfacePaint.paintTag(stand.shield())),
                    grid -> {
                        // Paints a copy and hands it to setShield, so the stand's stack changes
                        // only through the stand.
                        ItemStack painted = stand.shield().copy();
                        SurfacePaint.write(painted, grid);
                        stand.setShield(painted);
                    }));
        }
    }

    /**
     * An empty plate takes the clicked face and the canvas look; a plate holding a
     * canvas stencil applies them unless the canvas is waxed.
     */
    private static InteractionResult canvas(Player player, ItemStack plate, CanvasBlockEntity canvas, Direction side) {
        // Taking is refused when the canvas look is blank, whatever the clicked face holds.
        if (!PalettePlateItem.isLoaded(plate)) {
            if (canvas.look().isBlank()) {
                say(player, Component.translatable(
                        "message.berksheepmod.paint.stencil_nothing", nameOf(CANVAS)));
                return InteractionResult.CONSUME;
            }

            PaintGrid grid = canvas.face(side);
            // A face with no grid is stored as a fresh blank SIDE by SIDE grid, so the plate still
            // holds a grid.
            load(plate, CANVAS, grid == null ? new PaintGrid(CanvasLook.SIDE, CanvasLook.SIDE) : grid);
            // Must come after load, which replaces the Pattern compound; the look is stored beside
            // the grid.
            StackTag.getOrCreateTagElement(plate, "Pattern")
                    .put("Canvas", canvas.look().save());
            player.level().playSound(null, player.blockPosition(), SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 1.0F, 1.0F);
            say(player, Component.translatable(
                    "message.berksheepmod.paint.stencil_taken", nameOf(CANVAS)));
            return InteractionResult.CONSUME;
        }

        String held = surfaceOf(plate);
        if (!CANVAS.equals(held)) {
            say(player, held == null
                    ? Component.translatable("message.berksheepmod.paint.plate_is_creature")
                    : Component.translatable("message.berksheepmod.paint.wrong_stencil", nameOf(held)));
            return InteractionResult.CONSUME;
        }
        // Waxing blocks only applying; taking from a waxed canvas still works.
        if (canvas.waxed()) {
            say(player, Component.translatable("message.berksheepmod.canvas.waxed"));
            return InteractionResult.CONSUME;
        }

        // a stored canvas look replaces the whole canvas; otherwise only the clicked face is painted
        CompoundTag pattern = StackTag.getTagElement(plate, "Pattern");
        // Plates loaded by this class from a canvas always carry "Canvas", so the face branch
        // serves only plates whose Pattern lacks it.
        if (pattern != null && pattern.contains("Canvas")) {
            canvas.setLook(CanvasLook.load(pattern.getCompound("Canvas"), player.level().holderLookup(Registries.BLOCK)));
        }
        else {
            PaintGrid grid = PalettePlateItem.gridOf(plate);
            // Unlike stencil, this path needs the grid to match a canvas face exactly, SIDE by
            // SIDE, or nothing changes.
            if (grid == null || grid.width() != CanvasLook.SIDE || grid.height() != CanvasLook.SIDE) {
                say(player, Component.translatable("message.berksheepmod.paint.broken_plate"));
                return InteractionResult.CONSUME;
            }
            // A copy, so the canvas and the plate do not share one grid.
            canvas.setFace(side, grid.copy());
        }

        player.level().playSound(null, player.blockPosition(), SoundEvents.DYE_USE, SoundSource.PLAYERS, 1.0F, 1.0F);
        say(player, Component.translatable("message.berksheepmod.paint.applied"));
        return InteractionResult.CONSUME;
    }

    private static void finish(PlayerInteractEvent.RightClickBlock event, InteractionResult result) {
        // Cancelling with a result makes that result the interaction's outcome in place of the
        // block's own handling.
        event.setCanceled(true);
        event.setCancellationResult(result);
    }


    /** Takes or applies a stencil on the armour piece clicked on an armour stand. */
      @SubscribeEvent
    public static void onInteractAt(PlayerInteractEvent.EntityInteractSpecific event) {
        ItemStack plate = event.getItemStack();
        if (!(plate.getItem() instanceof PalettePlateItem)) {
            return;
        }
        if (!(event.getTarget() instanceof ArmorStand stand)) {
            return;
        }

        // Any armour stand clicked with a plate is cancelled on both sides, even when no slot is
        // hit, so the stand's own interaction does not run.
        event.setCanceled(true);
        if (event.getLevel().isClientSide) {
            event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }
        Player player = event.getEntity();
        // localPos is the click point relative to the stand, so its y value picks the slot.
        EquipmentSlot slot = clickedSlot(stand, event.getLocalPos());
        ItemStack piece = slot == null ? ItemStack.EMPTY : stand.getItemBySlot(slot);
        // Only an ArmorItem for that very slot counts, so any other item worn in the slot is
        // refused.
        if (slot == null || !SurfacePaint.isArmour(piece, slot)) {
            player.displayClientMessage(Component.translatable(
                    "message.berksheepmod.paint.no_armour_there"), true);
            event.setCancellationResult(InteractionResult.CONSUME);
            return;
        }
        // Both lambdas fetch the slot's stack at the moment they are called rather than reusing
        // piece, then paint a copy and set it back.
        event.setCancellationResult(stencil(player, plate, armour(slot),
                () -> SurfacePaint.read(SurfacePaint.paintTag(stand.getItemBySlot(slot))),
                grid -> {
                    ItemStack painted = stand.getItemBySlot(slot).copy();
                    SurfacePaint.write(painted, grid);
                    stand.setItemSlot(slot, painted);
                }));
    }


    /**
     * An empty plate takes the surface's paint; a plate holding a stencil of the
     * same surface writes its grid back through {@code write}.
     */
    private static InteractionResult stencil(Player player, ItemStack plate, String surface, Supplier<PaintGrid> read, Consumer<PaintGrid> write) {
        if (!PalettePlateItem.isLoaded(plate)) {
            PaintGrid grid = read.get();
            if (grid == null || grid.isEmpty()) {
                say(player, Component.translatable(
                        "message.berksheepmod.paint.stencil_nothing", nameOf(surface)));
                return InteractionResult.CONSUME;
            }
            // Taking copies the grid so later changes to the surface or to the plate do not reach
            // the other.
            load(plate, surface, grid.copy());
            player.level().playSound(null, player.blockPosition(), SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 1.0F, 1.0F);
            say(player, Component.translatable(
                    "message.berksheepmod.paint.stencil_taken", nameOf(surface)));
            return InteractionResult.CONSUME;
        }

        String held = surfaceOf(plate);
        // A stencil fits only its own kind of surface: a banner stencil clicked on a shield names
        // the banner in the message.
        if (!surface.equals(held)) {
           say(player,
                    held == null
                    ? Component.translatable("message.berksheepmod.paint.plate_is_creature")
                    : Component.translatable("message.berksheepmod.paint.wrong_stencil", nameOf(held)));
            return InteractionResult.CONSUME;
        }


        PaintGrid grid = PalettePlateItem.gridOf(plate);
        // Any grid size is accepted here, unlike the canvas path.
        if (grid == null) {
            say(player, Component.translatable("message.berksheepmod.paint.broken_plate"));
            return InteractionResult.CONSUME;
        }

        // Applying leaves the plate loaded, so one stencil can be applied again and again.
        write.accept(grid.copy());
        player.level().playSound(null, player.blockPosition(), SoundEvents.DYE_USE, SoundSource.PLAYERS, 1.0F, 1.0F);
        say(player, Component.translatable("message.berksheepmod.paint.applied"));
        return InteractionResult.CONSUME;
    }

    private static void say(Player player, Component message) {
        // Passing true shows the message in the action bar instead of chat.
        player.displayClientMessage(message, true);
    }


    /** Picks the armour slot from the height clicked on the stand, or {@code null} if none is worn there. */
    @Nullable
    private static EquipmentSlot clickedSlot(ArmorStand stand, Vec3 localPos) {
        boolean small = stand.isSmall();
        double up = small ? localPos.y * 2 : localPos.y; // small stands are half height

        // Bands overlap and are tested feet, chest, legs, head, so the first worn slot whose band
        // holds the click wins: on a full-size stand, up 1.0 lies in both the chest band [0.9,
        // 1.6) and the legs band [0.4, 1.2), and gives CHEST if a chestplate is worn, else LEGS.
        if (up >= 0.1 && up < 0.1 + (small ? 0.8 : 0.45)
                && stand.hasItemInSlot(EquipmentSlot.FEET)) {
            return EquipmentSlot.FEET;
        }
        // On a small stand the doubled height shifts the chest band to [1.2, 1.9).
        if (up >= 0.9 + (small ? 0.3 : 0.0) && up < 0.9 + (small ? 1.0 : 0.7)
                && stand.hasItemInSlot(EquipmentSlot.CHEST)) {
            return EquipmentSlot.CHEST;
        }
        if (up >= 0.4 && up < 0.4 + (small ? 1.0 : 0.8)
                && stand.hasItemInSlot(EquipmentSlot.LEGS)) {
            return EquipmentSlot.LEGS;
        }
        // The head band has no upper limit, so any click from 1.6 up reaches it once no lower band
        // has matched.
        if (up >= 1.6 && stand.hasItemInSlot(EquipmentSlot.HEAD)) {
            return EquipmentSlot.HEAD;
        }
        // null also covers a click inside a band whose slot is empty, and the caller reports it as
        // no armour there.
        return null;
    }
}
