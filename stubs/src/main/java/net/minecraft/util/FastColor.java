// Stand-in for Minecraft's FastColor (1.21.1 API): only what berksheepmod calls.
package net.minecraft.util;

public class FastColor {
    public static class ARGB32 {
        public static int color(int a, int r, int g, int b) { return a << 24 | r << 16 | g << 8 | b; }
        public static int colorFromFloat(float a, float r, float g, float b) {
            return color((int) (a * 255f), (int) (r * 255f), (int) (g * 255f), (int) (b * 255f));
        }
    }
}
