// Stand-in for com.mojang.authlib.GameProfile (Minecraft 1.21.1 API): only what berksheepmod calls.
package com.mojang.authlib;

public class GameProfile {
}
