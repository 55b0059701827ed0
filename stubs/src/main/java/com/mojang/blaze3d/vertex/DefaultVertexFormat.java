// Stand-in for Mojang's DefaultVertexFormat (Minecraft 1.21.1 API): only what berksheepmod calls.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat BLOCK = new VertexFormat(32, "Position", "Color", "UV0", "UV2", "Normal");
    public static final VertexFormat NEW_ENTITY =
            new VertexFormat(36, "Position", "Color", "UV0", "UV1", "UV2", "Normal");
    public static final VertexFormat PARTICLE = new VertexFormat(28, "Position", "UV0", "Color", "UV2");
    public static final VertexFormat POSITION_COLOR = new VertexFormat(16, "Position", "Color");
    public static final VertexFormat POSITION_COLOR_NORMAL = new VertexFormat(20, "Position", "Color", "Normal");
    public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat(24, "Position", "UV0", "Color");
}
