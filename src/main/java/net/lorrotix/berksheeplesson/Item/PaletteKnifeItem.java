/*
 * Reads the paint scheme stored on the knife stack and either opens the menu that edits it or
 * paints it onto a living Berkian sheep. Painting runs only on the server. It works out which
 * areas differ from the scheme and counts one dye for each change that sets a colour. It checks
 * the whole inventory for every colour before removing any dye, then sets the colours, plays a
 * sound and names the changed areas. Players with instabuild skip the dye check and pay nothing.
 * Opening the menu sends the hand and then the scheme to the client, which rebuilds the menu in
 * that order.
 */
package net.lorrotix.berksheeplesson.Item;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.lorrotix.berksheeplesson.entity.BerkianSheep;
import net.lorrotix.berksheeplesson.entity.PaintScheme;
import net.lorrotix.berksheeplesson.entity.WoolArea;
import net.lorrotix.berksheeplesson.race.DragonPaints;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentUtils;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * A palette knife carries a paint scheme, a colour choice per wool area,
 * chosen through {@link PaletteKnifeMenu}, and paints it onto a Berkian
 * sheep it is used on. A negative choice clears that area instead of
 * choosing a dye.
 *
 * <p>The sneak-click opens the menu. The plain click on a sheep paints it.
 */
public class PaletteKnifeItem extends Item {
    public PaletteKnifeItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        // A plain click in the air does nothing here, so the painting path is reached only through
        // interactLivingEntity.
        if (!player.isSecondaryUseActive()) {
            return InteractionResultHolder.pass(held);
        }
        // The flag from open is true on the client, so the client reports success and the server
        // reports consume.
        return InteractionResultHolder.sidedSuccess(held, open(player, hand, held));
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        // A use context can come without a player; that case and a plain click on a block both
        // pass.
        if (player == null || !player.isSecondaryUseActive()) {
            return InteractionResult.PASS;
        }
        ItemStack held = context.getItemInHand();
        return open(player, context.getHand(), held) ? InteractionResult.SUCCESS : InteractionResult.CONSUME;
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack held, Player player, LivingEntity target, InteractionHand hand) {
        // Sneaking opens the menu for any target, so it is checked before the sheep test and a
        // sneaking player never paints.
        if (player.isSecondaryUseActive()) {
            return open(player, hand, held) ? InteractionResult.SUCCESS : InteractionResult.CONSUME;
        }
        if (target instanceof BerkianSheep sheep && sheep.isAlive()) {
            // The client only confirms the interaction; the scheme, the dyes and the coat are
            // changed on the server.
            if (player.level().isClientSide) {
                return InteractionResult.SUCCESS;
            }
            return paint(held, player, sheep);
        }
        return InteractionResult.PASS;
    }

    /** Open the knife's GUI for {@code player} on the server. Returns whether this is the client side. */
    private static boolean open(Player player, InteractionHand hand, ItemStack held) {
        // Only the server opens the menu. The scheme is read from the stack once, so the server
        // menu and the bytes sent to the client start from the same copy.
        if (player instanceof ServerPlayer serverPlayer) {
            PaintScheme scheme = PaintScheme.of(held);
            serverPlayer.openMenu(new SimpleMenuProvider(
                            (id, inventory, p) -> new PaletteKnifeMenu(id, inventory, hand, scheme),
                            held.getHoverName()),
                    buffer -> {
                        // The write order, hand and then scheme, must match the client constructor
                        // of PaletteKnifeMenu, which reads the enum first and then decodes the
                        // scheme.
                        buffer.writeEnum(hand);
                        scheme.encode(buffer);
                    });
        }
        return player.level().isClientSide;
    }

    // ── paint ────────────────────────────────────────────────

    private static InteractionResult paint(ItemStack held, Player player, BerkianSheep sheep) {
        PaintScheme scheme = PaintScheme.of(held);
        if (scheme.isBlank()) {
            say(player, "message.berksheepmod.brush.unset");
            return InteractionResult.FAIL;
        }
        // A shorn sheep is refused before any change is worked out, so no dye is counted for it.
        if (sheep.isSheared()) {
            say(player, "message.berksheepmod.brush.shorn");
            return InteractionResult.FAIL;
        }
        Map<WoolArea, Integer> changes = changes(scheme, sheep);
        if (changes.isEmpty()) {
            // Nothing to change. When the scheme touches no patch and the
            // sheep has a natural coat, say that; otherwise it is already
            // painted this way.
            boolean skinUntouched = WoolArea.PATCHES.stream().noneMatch(scheme::touches);
            // On a natural coat only the patches can change, so a scheme that touches no patch
            // gets the natural fleece message rather than already painted.
            say(player, skinUntouched && natural(sheep)
                ? "message.berksheepmod.sheep.natural_fleece"
                : "message.berksheepmod.brush.already");
            return InteractionResult.FAIL;
        }

        // One dye per changed area with a colour; clearing an area costs
        // nothing. Check the supply before spending anything.
        Map<DyeColor, Integer> cost = new EnumMap<>(DyeColor.class);
        // Example: setting fleece and head to red and clearing the legs gives a cost of two red
        // dyes and nothing for the legs.
        for (int choice : changes.values()) {
            if (choice < 0) continue;
            cost.merge(DyeColor.byId(choice), 1, Integer::sum);
        }
        if (!player.getAbilities().instabuild) {
            // Every colour is checked before any is spent, so a shortage in one colour does not
            // leave dye of another colour already taken.
            for (Map.Entry<DyeColor, Integer> needed : cost.entrySet()) {
                if (carried(player, needed.getKey()) >= needed.getValue()) continue;
                player.displayClientMessage(Component.translatable("message.berksheepmod.brush.short",
                        needed.getValue(), DragonPaints.itemOf(needed.getKey()).getDescription()), true);
                return InteractionResult.FAIL;
            }
            cost.forEach((colour, count) -> spend(player, colour, count));
        }

        changes.forEach((area, choice) -> apply(sheep, area, choice));
        // Painting the fleece black earns an advancement.
        Integer fleeceChoice = changes.get(WoolArea.FLEECE);
        // The null check must come first, because comparing a null Integer with an int would unbox
        // it and throw.
        if (fleeceChoice != null && fleeceChoice == DyeColor.BLACK.getId()
                && player instanceof ServerPlayer serverPlayer) {
            BerkianSheep.awardAdvancement(serverPlayer, "cheating_is_not_allowed");
        }
        sheep.level().playSound(null, sheep, SoundEvents.DYE_USE, SoundSource.PLAYERS, 1.0F, 1.0F);
        player.displayClientMessage(Component.translatable("message.berksheepmod.brush.painted",
                ComponentUtils.formatList(changes.keySet(), WoolArea::display)), true);
        // Only a successful paint reaches this point; every refusal above returns FAIL.
        return InteractionResult.CONSUME;
    }

    /** Which areas would this scheme change on this sheep, and to what? */
    private static Map<WoolArea, Integer> changes(PaintScheme scheme, BerkianSheep sheep) {
        Map<WoolArea, Integer> out = new EnumMap<>(WoolArea.class);
        // A natural coat exposes only the patches, so a scheme that only touches the fleece finds
        // nothing to change on it.
        for (WoolArea area : areasOf(sheep)) {
            if (!scheme.touches(area)) continue;
            // The colours are compared by identity, so an area with no colour matches a scheme
            // colour of null and is skipped.
            if (colourOf(sheep, area) == scheme.colourFor(area)) continue;
            out.put(area, scheme.wanted(area));
        }
        return out;
    }

    /** The areas this sheep carries: only the patches for a natural coat, otherwise all. */
    private static List<WoolArea> areasOf(BerkianSheep sheep) {
        // The list of all areas follows the WoolArea declaration order.
        return natural(sheep) ? WoolArea.PATCHES : List.of(WoolArea.values());
    }

    /** Whether this sheep has a natural coat. */
    private static boolean natural(BerkianSheep sheep) {
        return sheep.hasNaturalCoat();
    }

    /** What colour this area currently is; null when it has none. */
    private static @Nullable DyeColor colourOf(BerkianSheep sheep, WoolArea area) {
        return sheep.colourOf(area);
    }

    /** Paint one area of the coat, or clear it when choice is negative. */
    private static void apply(BerkianSheep sheep, WoolArea area, int choice) {
        // A negative choice removes the area's colour; any other choice is read as a dye id.
        sheep.setColour(area, choice < 0 ? null : DyeColor.byId(choice));
    }

    private static int carried(Player player, DyeColor colour) {
        Item dye = DragonPaints.itemOf(colour);
        Inventory inventory = player.getInventory();
        int found = 0;
        // Each slot the inventory reports is counted, so dye spread over several stacks adds up.
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack.is(dye)) found += stack.getCount();
        }
        return found;
    }

    private static void spend(Player player, DyeColor colour, int count) {
        Item dye = DragonPaints.itemOf(colour);
        Inventory inventory = player.getInventory();
        // Slots are emptied in order until the count reaches zero. Needing 3 red with stacks of 2
        // and 5 takes 2 and then 1, leaving 4. The check in paint comes first, so the count should
        // reach zero.
        for (int slot = 0; slot < inventory.getContainerSize() && count > 0; slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (!stack.is(dye)) continue;
            int taken = Math.min(count, stack.getCount());
            stack.shrink(taken);
            count -= taken;
        }
    }

    private static void say(Player player, String key) {
        player.displayClientMessage(Component.translatable(key), true);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext tooltipContext, List<Component> components, TooltipFlag flag) {
        PaintScheme scheme = PaintScheme.of(stack);
        // A blank scheme shows only the unset line and the hint.
        if (scheme.isBlank()) {
            components.add(Component.translatable("item.berksheepmod.palette_knife.unset").withStyle(ChatFormatting.GRAY));
        } else {
            for (WoolArea area : WoolArea.values()) {
                if (!scheme.touches(area)) continue;
                // A touched area whose colour is null is shown as bare; any other colour uses its
                // vanilla colour name key.
                DyeColor colour = scheme.colourFor(area);
                Component says = colour == null
                    ? Component.translatable("gui.berksheepmod.brush.bare")
                    : Component.translatable("color.minecraft." + colour.getName());
                components.add(Component.translatable("item.berksheepmod.palette_knife.line",
                        area.display(), says).withStyle(ChatFormatting.GRAY));
            }
        }
        // The hint line is added whether or not the knife holds a scheme.
        components.add(Component.translatable("item.berksheepmod.palette_knife.hint").withStyle(ChatFormatting.DARK_GRAY));
    }
}
