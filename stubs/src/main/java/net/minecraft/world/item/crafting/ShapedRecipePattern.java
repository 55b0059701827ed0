// Stand-in for Minecraft's ShapedRecipePattern (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

public final class ShapedRecipePattern {
    private static final Codec<Character> SYMBOL_CODEC = Codec.STRING.comapFlatMap(
            s -> s.length() == 1 && !" ".equals(s) ? DataResult.success(s.charAt(0)) : DataResult.error(() -> "Invalid key entry: '" + s + "'"),
            String::valueOf);
    public static final MapCodec<ShapedRecipePattern> MAP_CODEC = RecordCodecBuilder.<Data>mapCodec(i -> i.group(
            Codec.unboundedMap(SYMBOL_CODEC, Ingredient.CODEC_NONEMPTY).fieldOf("key").forGetter(Data::key),
            Codec.STRING.listOf().fieldOf("pattern").forGetter(Data::pattern)
    ).apply(i, Data::new)).flatXmap(ShapedRecipePattern::unpack,
            p -> p.data == null ? DataResult.error(() -> "Cannot encode unpacked recipe") : DataResult.success(p.data));
    public static final StreamCodec<RegistryFriendlyByteBuf, ShapedRecipePattern> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeVarInt(p.width);
                buf.writeVarInt(p.height);
                for (Ingredient ing : p.ingredients) Ingredient.CONTENTS_STREAM_CODEC.encode(buf, ing);
            },
            buf -> {
                int w = buf.readVarInt(), h = buf.readVarInt();
                NonNullList<Ingredient> list = NonNullList.withSize(w * h, Ingredient.EMPTY);
                for (int i = 0; i < list.size(); i++) list.set(i, Ingredient.CONTENTS_STREAM_CODEC.decode(buf));
                return new ShapedRecipePattern(w, h, list, null);
            });

    private final int width;
    private final int height;
    private final NonNullList<Ingredient> ingredients;
    private final Data data;

    public ShapedRecipePattern(int width, int height, NonNullList<Ingredient> ingredients, Data data) {
        this.width = width;
        this.height = height;
        this.ingredients = ingredients;
        this.data = data;
    }

    /**
     * Unlike vanilla, the rows are used as written here: blank outer rows and columns are not
     * trimmed, the pattern is not limited to three by three, and key symbols that the pattern
     * never uses are not rejected.
     */
    private static DataResult<ShapedRecipePattern> unpack(Data data) {
        List<String> rows = data.pattern();
        if (rows.isEmpty()) return DataResult.error(() -> "Invalid pattern: empty pattern not allowed");
        int w = rows.get(0).length(), h = rows.size();
        NonNullList<Ingredient> list = NonNullList.withSize(w * h, Ingredient.EMPTY);
        for (int y = 0; y < h; y++) {
            String row = rows.get(y);
            if (row.length() != w) return DataResult.error(() -> "Invalid pattern: each row must be the same width");
            for (int x = 0; x < w; x++) {
                char c = row.charAt(x);
                if (c == ' ') continue;
                Ingredient ing = data.key().get(c);
                if (ing == null) return DataResult.error(() -> "Pattern references symbol '" + c + "' but it's not defined in the key");
                list.set(x + y * w, ing);
            }
        }
        return DataResult.success(new ShapedRecipePattern(w, h, list, data));
    }

    public boolean matches(CraftingInput input) {
        if (input.width() != width || input.height() != height) return false;
        return matches(input, false) || matches(input, true);
    }

    private boolean matches(CraftingInput input, boolean mirrored) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                Ingredient want = ingredients.get((mirrored ? width - 1 - x : x) + y * width);
                ItemStack have = input.getItem(x + y * width);
                if (!want.test(have)) return false;
            }
        }
        return true;
    }

    public int width() { return width; }
    public int height() { return height; }
    public NonNullList<Ingredient> ingredients() { return ingredients; }

    public record Data(Map<Character, Ingredient> key, List<String> pattern) {
    }
}
