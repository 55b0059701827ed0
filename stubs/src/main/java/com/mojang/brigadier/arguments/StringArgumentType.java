// Stand-in for com.mojang.brigadier.arguments.StringArgumentType (Minecraft 1.21.1 API): only what berksheepmod calls.
package com.mojang.brigadier.arguments;

public class StringArgumentType {
}
