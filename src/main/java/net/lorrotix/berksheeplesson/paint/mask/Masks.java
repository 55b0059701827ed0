/*
 * Wires up masks at setup. It registers the mask packets, and for each MaskKind it registers a
 * brush-tool check that recognises that kind's pot, along with a pattern layer. Each layer
 * captures the kind's map from an entity as a packed tag and applies a tag back, then syncs the
 * result to tracking players.
 */
package net.lorrotix.berksheeplesson.paint.mask;

import java.util.List;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.paint.BrushTools;
import net.lorrotix.berksheeplesson.paint.PatternLayers;
import net.lorrotix.berksheeplesson.paint.glow.GlowMap;
import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Mask wiring: packets, brush tool registration for each pot, and a pattern layer per kind.
 */
public final class Masks {
    private Masks() {}

    public static void setup() {
        // Packets are registered first, so the channel knows its messages before any layer or
        // stroke sends one.
        MaskNetwork.register();
        for (MaskKind kind : MaskKind.values()) {
            BrushTools.register(kind::isPot);
            PatternLayers.register(new Layer(kind));
        }
    }

    /** A paint pot item with a grey tooltip hint. */
    public static class PotItem extends Item {
        private final String hint;

        public PotItem(Properties properties, String hint) {
            super(properties);
            this.hint = hint;
        }

        @Override
        public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
            // The hint is a translation key, and it is added to every tooltip whatever the flag.
            tooltip.add(Component.translatable(this.hint).withStyle(ChatFormatting.GRAY));
        }
    }

    /** Pattern layer that captures and applies one kind's map. */
    private record Layer(MaskKind kind) implements PatternLayers.Layer {
        @Override
        public String key() {
            // For METAL this gives "berksheepmod:metal".
            return "berksheepmod:" + this.kind.key;
        }

        @Override
        @Nullable
        public CompoundTag capture(Entity target) {
            GlowMap map = EntityMasks.map(target, this.kind);
            // An entity without a map of this kind captures null rather than an empty tag.
            return map == null ? null : map.savePacked();
        }

        @Override
        public void apply(Entity target, @Nullable CompoundTag tag) {
            EntityMasks masks = EntityMasks.of(target);
            // Entities without the mask capability are left alone.
            if (masks == null) {
                return;
            }
            // A null tag, or a loaded map that is untouched, removes the kind via setMap. The sync
            // then sends whatever remains, which is null in that case, so clients clear it too.
            masks.setMap(this.kind, tag == null ? null : GlowMap.load(tag));
            MaskNetwork.sync(target, this.kind, masks.map(this.kind));
        }
    }
}
