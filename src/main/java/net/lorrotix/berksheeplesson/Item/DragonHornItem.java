package net.lorrotix.berksheeplesson.Item;

import net.lorrotix.berksheeplesson.block.AlgaePortalShape;
import net.lorrotix.berksheeplesson.block.HornVoice;
import net.lorrotix.berksheeplesson.worldgen.DimensionTravel;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Instrument;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;

/**
 * The Dragon Horn. It behaves like a goat horn (hold to blow, play a sound)
 * and, when blown on the server, opens any algae portals near the player.
 *
 * Its voice is read from the stack (see {@link HornVoice}), falling back to
 * the goat horn's default note.
 *
 * A {@link BlockItem}: clicking a portal frame blows the horn, clicking any
 * other block places it as usual.
 */
public class DragonHornItem extends BlockItem {

    /** The fallback note for a horn without a usable stored voice. */
    private static final ResourceLocation DEFAULT_NOTE =
            ResourceLocation.parse("ponder_goat_horn");

    public DragonHornItem(Block block, Item.Properties props) {
        super(block, props);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // A use with no player, or on any block but a frame, falls through to normal placement.
        Player player = context.getPlayer();
        BlockState clicked =
                context.getLevel().getBlockState(context.getClickedPos());
        // clicking a portal frame blows the horn instead of placing it;
        // every other surface takes the normal block placement
        if (player != null && AlgaePortalShape.isFrame(clicked))
            return blow(context.getLevel(), player, context.getHand())
                    .getResult();
        return super.useOn(context);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player,
                                                  InteractionHand hand) {
        return blow(level, player, hand);
    }

    /** The goat horn's blow, keyed on the stored voice, which also opens
     *  nearby portals on the server. */
    private InteractionResultHolder<ItemStack> blow(Level level,
                                                    Player player,
                                                    InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Null only when neither the stored voice nor the default note resolves. The horn then
        // fails with no sound, cooldown or stat.
        Holder<Instrument> voice = note(stack);
        if (voice == null) {
            return InteractionResultHolder.fail(stack);
        }
        Instrument instrument = voice.value();
        // Holds the horn up for getUseDuration ticks with the TOOT_HORN animation.
        player.startUsingItem(hand);
        // Volume is the note's range divided by 16. A 256-block range gives volume 16.
        level.playSound(player, player, instrument.soundEvent().value(),
                SoundSource.RECORDS, instrument.range() / 16F, 1F);
        // Lets vibration listeners detect the blow like a goat horn's.
        level.gameEvent(GameEvent.INSTRUMENT_PLAY, player.position(),
                GameEvent.Context.of(player));
        // The cooldown equals the blow's length, so a new blow can't start while one is sounding.
        // This applies on both sides, since blow runs on both.
        player.getCooldowns().addCooldown(this, instrument.useDuration());
        player.awardStat(Stats.ITEM_USED.get(this));
        // open any portals around the player and tell them if one opened
        if (level instanceof ServerLevel server) {
            if (DimensionTravel.openPortalsNear(server, player.blockPosition())
                    > 0) {
                // true shows the message in the action bar, not in chat.
                player.displayClientMessage(
                        Component.translatable(
                                "item.berksheepmod.dragon_horn.portal_opened"),
                        true);
            }
        }
        // Consume is returned on both sides and the stack is left as is. useOn passes on only its
        // result.
        return InteractionResultHolder.consume(stack);
    }

    /**
     * The horn's voice: the stored one when it resolves, else the
     * default goat horn note.
     */
    private static Holder<Instrument> note(ItemStack stack) {
        Holder<Instrument> voice =
                HornVoice.lookUp(HornVoice.of(stack));
        // The default note is tried only when the stored voice is missing or doesn't resolve.
        return voice != null ? voice : HornVoice.lookUp(DEFAULT_NOTE);
    }

    /** The blow lasts as long as the note's use duration. */
    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        Holder<Instrument> voice = note(stack);
        // 0 matches blow's failure when no note resolves.
        return voice == null ? 0 : voice.value().useDuration();
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.TOOT_HORN;
    }
}
