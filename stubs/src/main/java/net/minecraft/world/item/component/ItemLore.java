// Stand-in for Minecraft's ItemLore (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import java.util.List;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.chat.Component;

public record ItemLore(List<Component> lines, List<Component> styledLines) {
    public static final ItemLore EMPTY = new ItemLore(List.of());
    public static final Codec<ItemLore> CODEC = ComponentSerialization.CODEC.listOf().xmap(ItemLore::new, ItemLore::lines);
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemLore> STREAM_CODEC =
            ByteBufCodecs.list(ComponentSerialization.STREAM_CODEC).map(ItemLore::new, ItemLore::lines);

    public ItemLore(List<Component> lines) {
        // styledLines is a plain copy here; Minecraft applies its default lore style to each line.
        this(List.copyOf(lines), List.copyOf(lines));
    }
}
