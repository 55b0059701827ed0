// Stand-in for net.neoforged.neoforgespi.language.IModInfo (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforgespi.language;

public interface IModInfo {
    String getModId();

    String getDisplayName();

    IModFileInfo getOwningFile();
}
