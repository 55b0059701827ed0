// Stand-in for com.mojang.brigadier.builder.LiteralArgumentBuilder (Minecraft 1.21.1 API): only what berksheepmod calls.
package com.mojang.brigadier.builder;

public class LiteralArgumentBuilder<T> {
}
