// Stand-in for net.minecraft.commands.CommandSourceStack (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.commands;

public class CommandSourceStack {
}
