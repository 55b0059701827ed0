// Stand-in for Minecraft's SimplexNoise (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.levelgen.synth;

import net.minecraft.util.RandomSource;

public class SimplexNoise {
    private static final int[][] GRADIENT = {{1, 1, 0}, {-1, 1, 0}, {1, -1, 0}, {-1, -1, 0}, {1, 0, 1}, {-1, 0, 1}, {1, 0, -1},
            {-1, 0, -1}, {0, 1, 1}, {0, -1, 1}, {0, 1, -1}, {0, -1, -1}, {1, 1, 0}, {0, -1, 1}, {-1, 1, 0}, {0, -1, -1}};
    private static final double F2 = 0.5 * (Math.sqrt(3.0) - 1.0);
    private static final double G2 = (3.0 - Math.sqrt(3.0)) / 6.0;
    private final int[] p = new int[512];
    public final double xo;
    public final double yo;
    public final double zo;

    public SimplexNoise(RandomSource random) {
        xo = random.nextDouble() * 256.0;
        yo = random.nextDouble() * 256.0;
        zo = random.nextDouble() * 256.0;
        for (int i = 0; i < 256; i++) p[i] = i;
        for (int i = 0; i < 256; i++) {
            int j = random.nextInt(256 - i);
            int t = p[i];
            p[i] = p[j + i];
            p[j + i] = t;
        }
        for (int i = 0; i < 256; i++) p[i + 256] = p[i];
    }

    private int p(int i) { return p[i & 255]; }

    private static double dot(int[] g, double x, double y, double z) { return g[0] * x + g[1] * y + g[2] * z; }

    private double corner(int gi, double x, double y, double z, double base) {
        double t = base - x * x - y * y - z * z;
        if (t < 0.0) return 0.0;
        t *= t;
        return t * t * dot(GRADIENT[gi], x, y, z);
    }

    public double getValue(double x, double y) {
        double s = (x + y) * F2;
        int i = (int) Math.floor(x + s), j = (int) Math.floor(y + s);
        double t = (i + j) * G2;
        double x0 = x - (i - t), y0 = y - (j - t);
        int i1 = x0 > y0 ? 1 : 0, j1 = x0 > y0 ? 0 : 1;
        double x1 = x0 - i1 + G2, y1 = y0 - j1 + G2;
        double x2 = x0 - 1.0 + 2.0 * G2, y2 = y0 - 1.0 + 2.0 * G2;
        int ii = i & 255, jj = j & 255;
        double n0 = corner(p(ii + p(jj)) % 12, x0, y0, 0.0, 0.5);
        double n1 = corner(p(ii + i1 + p(jj + j1)) % 12, x1, y1, 0.0, 0.5);
        double n2 = corner(p(ii + 1 + p(jj + 1)) % 12, x2, y2, 0.0, 0.5);
        return 70.0 * (n0 + n1 + n2);
    }

    public double getValue(double x, double y, double z) {
        double s = (x + y + z) * (1.0 / 3.0);
        int i = (int) Math.floor(x + s), j = (int) Math.floor(y + s), k = (int) Math.floor(z + s);
        double t = (i + j + k) * (1.0 / 6.0);
        double x0 = x - (i - t), y0 = y - (j - t), z0 = z - (k - t);
        int i1, j1, k1, i2, j2, k2;
        if (x0 >= y0) {
            if (y0 >= z0) { i1 = 1; j1 = 0; k1 = 0; i2 = 1; j2 = 1; k2 = 0; }
            else if (x0 >= z0) { i1 = 1; j1 = 0; k1 = 0; i2 = 1; j2 = 0; k2 = 1; }
            else { i1 = 0; j1 = 0; k1 = 1; i2 = 1; j2 = 0; k2 = 1; }
        } else {
            if (y0 < z0) { i1 = 0; j1 = 0; k1 = 1; i2 = 0; j2 = 1; k2 = 1; }
            else if (x0 < z0) { i1 = 0; j1 = 1; k1 = 0; i2 = 0; j2 = 1; k2 = 1; }
            else { i1 = 0; j1 = 1; k1 = 0; i2 = 1; j2 = 1; k2 = 0; }
        }
        double g3 = 1.0 / 6.0;
        double x1 = x0 - i1 + g3, y1 = y0 - j1 + g3, z1 = z0 - k1 + g3;
        double x2 = x0 - i2 + 2 * g3, y2 = y0 - j2 + 2 * g3, z2 = z0 - k2 + 2 * g3;
        double x3 = x0 - 1 + 3 * g3, y3 = y0 - 1 + 3 * g3, z3 = z0 - 1 + 3 * g3;
        int ii = i & 255, jj = j & 255, kk = k & 255;
        double n0 = corner(p(ii + p(jj + p(kk))) % 12, x0, y0, z0, 0.6);
        double n1 = corner(p(ii + i1 + p(jj + j1 + p(kk + k1))) % 12, x1, y1, z1, 0.6);
        double n2 = corner(p(ii + i2 + p(jj + j2 + p(kk + k2))) % 12, x2, y2, z2, 0.6);
        double n3 = corner(p(ii + 1 + p(jj + 1 + p(kk + 1))) % 12, x3, y3, z3, 0.6);
        return 32.0 * (n0 + n1 + n2 + n3);
    }
}
