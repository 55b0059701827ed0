// Stand-in for com.mojang.serialization.codecs.RecordCodecBuilder (Minecraft 1.21.1 API): only what berksheepmod calls.
package com.mojang.serialization.codecs;

public class RecordCodecBuilder {
}
