// Stand-in for Minecraft's Connection (1.21.1 API): only what berksheepmod calls.
package net.minecraft.network;

/** A network connection; the stand-in runs client and server in one process, so it carries nothing itself. */
public class Connection {
}
