// Stand-in for Mojang's Uniform (Minecraft 1.21.1 API): only what berksheepmod calls.
package com.mojang.blaze3d.shaders;

public class Uniform {
    private final String name;
    private final float[] values;

    public Uniform(String name, int count) {
        this.name = name;
        this.values = new float[count];
    }

    public void set(float x, float y) {
        values[0] = x;
        if (values.length > 1) values[1] = y;
    }
}
