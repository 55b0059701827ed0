// Stand-in for net.neoforged.neoforge.attachment.IAttachmentSerializer (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.attachment;

public interface IAttachmentSerializer<T, U> {
}
