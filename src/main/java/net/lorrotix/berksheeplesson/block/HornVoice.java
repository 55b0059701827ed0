package net.lorrotix.berksheeplesson.block;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.util.StackTag;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Instrument;
import net.minecraft.world.item.ItemStack;

/** Reads which instrument a horn carries. */
public final class HornVoice {
    private HornVoice() {}

    /** Key of the instrument id in a stack's tag. */
    public static final String ITEM_TAG = "instrument";

    /** Key of the instrument id in block data. */
    public static final String BLOCK_TAG = "Instrument";

    /**
     * The instrument id of a stack: from its tag if the tag holds one, else from the
     * instrument component; null if neither does.
     */
    @Nullable
    public static ResourceLocation of(ItemStack stack) {
        CompoundTag tag = StackTag.getTag(stack);
        // The tag wins over the component, and a malformed id there
        // gives null without trying the component.
        if (tag != null && tag.contains(ITEM_TAG, Tag.TAG_STRING)) return ResourceLocation.tryParse(tag.getString(ITEM_TAG));
        Holder<Instrument> instrument = stack.get(DataComponents.INSTRUMENT);
        // A holder without a registry key also gives null.
        return instrument == null ? null : instrument.unwrapKey().map(ResourceKey::location).orElse(null);
    }

    /** The registered instrument with this id, or null if the id is null or unknown. */
    @Nullable
    public static Holder<Instrument> lookUp(@Nullable ResourceLocation id) {
        // Unknown ids give null.
        return id == null ? null : BuiltInRegistries.INSTRUMENT.getHolder(ResourceKey.create(Registries.INSTRUMENT, id))
                .orElse(null);
    }
}
