// Stand-in for Minecraft's SignText (1.21.1 API): one face of a sign, its four lines, dye and glow.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;

/** Unchanging: each setter gives a new face. */
public class SignText {
    private final Component[] messages;
    private final DyeColor color;
    private final boolean hasGlowingText;

    public SignText() {
        this(new Component[]{Component.empty(), Component.empty(), Component.empty(), Component.empty()}, DyeColor.BLACK, false);
    }

    public SignText(Component[] messages, DyeColor color, boolean hasGlowingText) {
        this.messages = messages;
        this.color = color;
        this.hasGlowingText = hasGlowingText;
    }

    /**
     * The filtered flag is ignored, unlike Minecraft, which returns the filtered line when asked.
     */
    public Component getMessage(int line, boolean filtered) { return messages[line]; }

    public SignText setMessage(int line, Component text) {
        Component[] lines = Arrays.copyOf(messages, messages.length);
        lines[line] = text;
        return new SignText(lines, color, hasGlowingText);
    }

    CompoundTag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        ListTag lines = new ListTag();
        for (Component line : messages) lines.add(StringTag.valueOf(Component.Serializer.toJson(line, registries)));
        tag.put("messages", lines);
        tag.putString("color", color.getSerializedName());
        tag.putBoolean("has_glowing_text", hasGlowingText);
        return tag;
    }

    static SignText load(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag lines = tag.getList("messages", Tag.TAG_STRING);
        Component[] messages = new Component[4];
        // Pads missing lines with empty text, unlike Minecraft, whose codec rejects a list that is
        // not four lines long.
        for (int i = 0; i < 4; i++) messages[i] = i < lines.size() ? Component.Serializer.fromJson(lines.getString(i), registries) : Component.empty();
        return new SignText(messages, DyeColor.byName(tag.getString("color"), DyeColor.BLACK), tag.getBoolean("has_glowing_text"));
    }
}
