// Stand-in for com.mojang.brigadier.context.CommandContext (Minecraft 1.21.1 API): only what berksheepmod calls.
package com.mojang.brigadier.context;

public class CommandContext<T> {
}
