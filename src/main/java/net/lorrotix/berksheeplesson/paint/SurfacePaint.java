package net.lorrotix.berksheeplesson.paint;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.util.StackTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.AbstractBannerBlock;
import net.minecraft.world.level.block.entity.BannerBlockEntity;

/** Reads and writes paint grids stored on item stacks and banner block entities. */
public final class SurfacePaint {

    /** Key the paint compound is stored under. */
    public static final String TAG = "BerkPaint";

    private static final String FORGE_DATA = "ForgeData";

    public static final int BANNER_SIZE = 64;


    private SurfacePaint() {}


    public static boolean isShield(ItemStack stack) {
        return stack.is(Items.SHIELD);
    }

    /** Whether the stack is armour worn in the given slot. */
    public static boolean isArmour(ItemStack stack, EquipmentSlot slot) {
        return stack.getItem() instanceof ArmorItem armour && armour.getEquipmentSlot() == slot;
    }

    public static boolean isBanner(ItemStack stack) {
        return stack.getItem() instanceof BlockItem block && block.getBlock() instanceof AbstractBannerBlock;
    }


    /** The stack's tag, created first when {@code make} is set. */
    @Nullable
    private static CompoundTag holder(ItemStack stack, boolean make) {
        // With make false, a stack with no tag gives null.
        return make ? StackTag.getOrCreateTag(stack) : StackTag.getTag(stack);
    }

    /** The paint compound on a stack, or {@code null}. */
    @Nullable
    public static CompoundTag paintTag(ItemStack stack) {
        CompoundTag holder = holder(stack, false);
        // An entry under TAG that is not a compound counts as no paint.
        return holder != null && holder.contains(TAG, Tag.TAG_COMPOUND) ? holder.getCompound(TAG) : null;
    }

    /** The paint compound in a banner's persistent data, or {@code null}. */
    @Nullable
    public static CompoundTag paintTag(BannerBlockEntity banner) {
        CompoundTag data = banner.getPersistentData();
        return data.contains(TAG, Tag.TAG_COMPOUND) ? data.getCompound(TAG) : null;
    }

    @Nullable
    public static PaintGrid read(@Nullable CompoundTag paint) {
        return paint == null ? null : PaintGrid.load(paint);
    }


    /** Stores the grid on the stack, or removes the paint when the grid is null or empty. */
    public static void write(ItemStack stack, @Nullable PaintGrid grid) {
        // A tag is created only when there is paint to store, so clearing an untagged stack leaves
        // it untagged.
        CompoundTag holder = holder(stack, grid != null && !grid.isEmpty());
        if (holder == null) return;

        if (grid == null || grid.isEmpty()) {
            holder.remove(TAG);
            // drop a tag left empty so the stack matches an unpainted one
            if (StackTag.getTag(stack) != null && StackTag.getTag(stack).isEmpty()) {
                StackTag.setTag(stack, null);
            }
        }
        else {
            holder.put(TAG, grid.save());
        }
    }

    /** Stores the grid in the banner's persistent data, or removes it when null or empty. */
    public static void write(BannerBlockEntity banner, @Nullable PaintGrid grid) {
        if (grid == null || grid.isEmpty()) {
            // Nothing here marks the banner changed or syncs it. The caller in SurfaceStencils
            // does both.
            banner.getPersistentData().remove(TAG);
        }
        else {
            banner.getPersistentData().put(TAG, grid.save());
        }
    }

    /** Copies a banner's paint onto a banner item. */
    public static void copy(BannerBlockEntity from, ItemStack to) {
        PaintGrid grid = read(paintTag(from));
        // A banner with no paint writes nothing, so paint already on the item is kept. Non-banner
        // stacks are never written.
        if (grid != null && isBanner(to)) {
            write(to, grid);
        }
    }
}
