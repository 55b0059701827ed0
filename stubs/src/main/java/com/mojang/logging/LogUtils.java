// Stand-in for com.mojang.logging.LogUtils (Minecraft 1.21.1 API): only what berksheepmod calls.
package com.mojang.logging;

public class LogUtils {
}
