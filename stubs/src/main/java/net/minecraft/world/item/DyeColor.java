// Stand-in for Minecraft's DyeColor (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.StringRepresentable;

/**
 * The game's DyeColor also carries a map colour and a firework colour, which this stub leaves out.
 */
public enum DyeColor implements StringRepresentable {
    WHITE(0, "white", 0xF9FFFE, 0xFFFFFF),
    ORANGE(1, "orange", 0xF9801D, 0xFF681F),
    MAGENTA(2, "magenta", 0xC74EBD, 0xFF00FF),
    LIGHT_BLUE(3, "light_blue", 0x3AB3DA, 0x9AC0CD),
    YELLOW(4, "yellow", 0xFED83D, 0xFFFF00),
    LIME(5, "lime", 0x80C71F, 0xBFFF00),
    PINK(6, "pink", 0xF38BAA, 0xFF69B4),
    GRAY(7, "gray", 0x474F52, 0x808080),
    LIGHT_GRAY(8, "light_gray", 0x9D9D97, 0xD3D3D3),
    CYAN(9, "cyan", 0x169C9C, 0x00FFFF),
    PURPLE(10, "purple", 0x8932B8, 0xA020F0),
    BLUE(11, "blue", 0x3C44AA, 0x0000FF),
    BROWN(12, "brown", 0x835432, 0x8B4513),
    GREEN(13, "green", 0x5E7C16, 0x00FF00),
    RED(14, "red", 0xB02E26, 0xFF0000),
    BLACK(15, "black", 0x1D1D21, 0x000000);

    private static final DyeColor[] BY_ID = values();
    public static final Codec<DyeColor> CODEC = StringRepresentable.fromEnum(DyeColor::values);
    public static final StreamCodec<ByteBuf, DyeColor> STREAM_CODEC = ByteBufCodecs.VAR_INT.map(DyeColor::byId, DyeColor::getId);
    private final int id;
    private final String name;
    private final int textureDiffuseColor;
    private final int textColor;

    DyeColor(int id, String name, int textureDiffuseColor, int textColor) {
        this.id = id;
        this.name = name;
        this.textureDiffuseColor = 0xFF000000 | textureDiffuseColor;
        this.textColor = textColor;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public int getTextureDiffuseColor() { return textureDiffuseColor; }
    public int getTextColor() { return textColor; }
    @Override public String getSerializedName() { return name; }

    public static DyeColor byId(int id) {
        return id >= 0 && id < BY_ID.length ? BY_ID[id] : WHITE;
    }

    public static DyeColor byName(String name, DyeColor fallback) {
        for (DyeColor c : BY_ID) if (c.name.equals(name)) return c;
        return fallback;
    }

    @Override public String toString() { return name; }
}
