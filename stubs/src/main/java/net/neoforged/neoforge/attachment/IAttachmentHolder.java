// Stand-in for net.neoforged.neoforge.attachment.IAttachmentHolder (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.attachment;

public interface IAttachmentHolder {
}
