// Stand-in for net.neoforged.neoforge.common.extensions.IMenuTypeExtension (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.common.extensions;

public interface IMenuTypeExtension {
}
