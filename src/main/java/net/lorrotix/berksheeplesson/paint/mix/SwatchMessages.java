/*
 * Server-side handling for packets that edit a held swatch book. Sample reads one paint cell from
 * an entity at a UV point and adds that colour to the main-hand book. Edit applies a choose,
 * rename, remove or add-from-other-hand action to the book in a named hand. Each decodes on
 * receipt, then queues work that fetches the sender, rechecks that the stack is a SwatchBookItem,
 * and calls that item's static editors, which keep the list rules. Feedback goes to the action
 * bar.
 */
package net.lorrotix.berksheeplesson.paint.mix;

import java.util.function.Supplier;

import net.lorrotix.berksheeplesson.net.NetworkEvent;
import net.lorrotix.berksheeplesson.paint.EntityPaint;
import net.lorrotix.berksheeplesson.paint.PaintGrid;
import net.lorrotix.berksheeplesson.race.DragonPaints;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

/**
 * Packets that let the swatch book edit itself, including sampling paint
 * from an entity.
 *
 * <p>Sampling reach is gated server side with the same rule as the brush.
 */
public final class SwatchMessages {

    private SwatchMessages() {
    }

    /** Read one pixel of paint and remember it. */
    public record Sample(int entity, float u, float v) {

        /**
         * Read order must match encode(): the entity id as a VarInt, then u and v as floats.
         */
        public Sample(FriendlyByteBuf buf) {
            this(buf.readVarInt(), buf.readFloat(), buf.readFloat());
        }

        public void encode(FriendlyByteBuf buf) {
            buf.writeVarInt(entity);
            buf.writeFloat(u);
            buf.writeFloat(v);
        }

        public void handle(Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context context = ctx.get();
            // All world and stack access sits inside the queued task, not in the packet handler
            // itself.
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                if (player == null) return;
                // Written so that NaN coordinates are rejected as well.
                if (!(u >= 0 && u <= 1 && v >= 0 && v <= 1)) return;
                // Sampling always uses the main hand, unlike Edit, which names its hand.
                ItemStack book = player.getMainHandItem();
                if (!(book.getItem() instanceof SwatchBookItem)) return;
                Entity target = player.level().getEntity(entity);
                // The entity id comes from the client, so a missing entity, or one outside brush
                // reach, ends the request silently.
                if (target == null || !EntityPaint.withinBrushReach(player, target)) return;

                PaintGrid grid = EntityPaint.PAINT.of(target).map(paint -> paint.grid()).orElse(null);
                // An entity without paint data gives 0, which the alpha check below treats the
                // same as an unpainted cell.
                int argb = grid == null ? 0 : grid.at(grid.cellAt(u, v));
                // A zero alpha byte means bare paint: 0x00FF0000 is refused, while 0x80FF0000 is
                // stored as 0xFF0000.
                if ((argb >>> 24) == 0) {
                    player.displayClientMessage(Component.translatable("message.berksheepmod.swatch.bare"), true);
                    return;
                }
                // Stored with no name; a colour already in the book is selected instead, and that
                // counts as success.
                if (!SwatchBookItem.add(book, argb & 0xFFFFFF, "")) {
                    player.displayClientMessage(Component.translatable("message.berksheepmod.swatch.full"), true);
                    return;
                }
                player.displayClientMessage(Component.translatable("message.berksheepmod.swatch.copied",
                        PaintMixing.hex(argb)), true);
                // Passing a null player excludes nobody, so the sampler hears the sound too.
                player.level().playSound(null, player, SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 0.8F, 1.3F);
            });
            context.setPacketHandled(true);
        }
    }

    /** What the screen asks the server to do with the held book. */
    public enum Action {
        CHOOSE, RENAME, REMOVE, ADD_OFF_HAND
    }

    /**
     * One edit from the book screen. The server checks the held book and
     * applies the change itself.
     */
    public record Edit(InteractionHand hand, Action action, int index, String name) {

        public Edit(FriendlyByteBuf buf) {
            // readUtf(96) caps the name at 96 characters on read, and trim() later cuts it to
            // NAME_LENGTH.
            this(buf.readEnum(InteractionHand.class), buf.readEnum(Action.class),
                    buf.readVarInt(), buf.readUtf(96));
        }

        public void encode(FriendlyByteBuf buf) {
            buf.writeEnum(hand);
            buf.writeEnum(action);
            buf.writeVarInt(index);
            buf.writeUtf(name, 96);
        }

        public void handle(Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context context = ctx.get();
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                if (player == null) return;
                // The book is looked up again here, so if the player has switched items by now,
                // the edit is dropped.
                ItemStack book = player.getItemInHand(hand);
                if (!(book.getItem() instanceof SwatchBookItem)) return;

                // Index checks are left to SwatchBookItem, whose editors ignore out-of-range
                // indices.
                switch (action) {
                    case CHOOSE -> SwatchBookItem.choose(book, index);
                    case RENAME -> SwatchBookItem.rename(book, index, name);
                    case REMOVE -> SwatchBookItem.remove(book, index);
                    case ADD_OFF_HAND -> {
                        ItemStack other = player.getItemInHand(hand == InteractionHand.MAIN_HAND
                                ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
                        // A solid of 0 counts as no paint, and a second swatch book is refused as
                        // well; otherwise the item's display name becomes the swatch name.
                        int solid = DragonPaints.solidOf(other);
                        if (solid == 0 || other.getItem() instanceof SwatchBookItem) {
                            player.displayClientMessage(Component.translatable("message.berksheepmod.swatch.no_paint"), true);
                        } else if (!SwatchBookItem.add(book, solid, other.getHoverName().getString())) {
                            player.displayClientMessage(Component.translatable("message.berksheepmod.swatch.full"), true);
                        }
                    }
                }
            });
            context.setPacketHandled(true);
        }
    }

}
