package net.lorrotix.berksheeplesson.paint.mask;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.Item.ModItems;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The mask kinds, each with its save key, its paint pot item and the sound played when painting it.
 */
public enum MaskKind {
    /**
     * The ordinal goes over the wire through writeEnum, so reordering needs a new channel VERSION.
     * Renaming a key orphans saved maps and changes the pattern layer key.
     */
    METAL("metal", () -> ModItems.METALLIC_PAINT.get(), SoundEvents.CHAIN_PLACE),
    STORM("storm", () -> ModItems.STORM_PAINT.get(), SoundEvents.BUBBLE_COLUMN_UPWARDS_AMBIENT);

    public final String key;
    /**
     * Resolved on every call instead of when the enum loads.
     */
    private final Supplier<Item> pot;
    public final SoundEvent sound;

    MaskKind(String key, Supplier<Item> pot, SoundEvent sound) {
        this.key = key;
        this.pot = pot;
        this.sound = sound;
    }

    /** Is this stack this kind's pot? */
    public boolean isPot(ItemStack stack) {
        return stack.is(this.pot.get());
    }

    /** The kind whose pot this stack is, or null if it is no pot. */
    @Nullable
    public static MaskKind potOf(ItemStack stack) {
        // The first kind whose pot matches wins. Empty or unrelated stacks give null.
        for (MaskKind kind : values()) {
            if (kind.isPot(stack)) {
                return kind;
            }
        }
        return null;
    }
}
