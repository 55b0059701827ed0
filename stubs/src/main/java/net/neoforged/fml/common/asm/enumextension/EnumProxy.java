// Stand-in for net.neoforged.fml.common.asm.enumextension.EnumProxy (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.fml.common.asm.enumextension;

public record EnumProxy<T>() {
}
