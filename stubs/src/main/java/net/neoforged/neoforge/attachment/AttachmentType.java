// Stand-in for net.neoforged.neoforge.attachment.AttachmentType (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.attachment;

public class AttachmentType<T> {
}
