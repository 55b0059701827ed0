// Stand-in for net.neoforged.neoforge.attachment.IAttachmentSerializer (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.attachment;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.Tag;

public interface IAttachmentSerializer<S extends Tag, T> {
    T read(IAttachmentHolder holder, S tag, HolderLookup.Provider provider);

    /** The saved form, or null to save nothing for this value. */
    S write(T attachment, HolderLookup.Provider provider);
}
