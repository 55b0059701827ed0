// Stand-in for com.mojang.blaze3d.platform.InputConstants (Minecraft 1.21.1 API): only what berksheepmod calls.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public static class Type {
    }
}
