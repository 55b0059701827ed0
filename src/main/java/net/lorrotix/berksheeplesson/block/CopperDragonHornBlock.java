package net.lorrotix.berksheeplesson.block;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LevelEvent;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.gameevent.GameEvent;

import org.jetbrains.annotations.Nullable;

/**
 * A copper horn that ages the way copper blocks do. An axe scrapes off wax or one
 * stage of age; honeycomb waxes it, which stops the ageing.
 */
public class CopperDragonHornBlock extends DragonHornBlock {
    /** How far the copper has aged. */
    public static final EnumProperty<Oxidation> OXIDATION =
            EnumProperty.create("oxidation", Oxidation.class);
    public static final BooleanProperty WAXED = BooleanProperty.create("waxed");

    /** Chance per random tick to age one stage, copper's own. */
    private static final float AGEING_CHANCE = 0.05688889F;

    /** UNAFFECTED → EXPOSED → WEATHERED → OXIDIZED, in declaration order. */
    public enum Oxidation implements StringRepresentable {
        UNAFFECTED, EXPOSED, WEATHERED, OXIDIZED;

        /**
         * next() and previous() step through this array, so the declaration order is the ageing
         * order.
         */
        private static final Oxidation[] ORDER = values();
        private final String id = name().toLowerCase(Locale.ROOT);

        @Override
        public String getSerializedName() {
            return id;
        }

        /** The next stage, or {@code null} when fully oxidized. */
        @Nullable
        public Oxidation next() {
            // For example, WEATHERED (2) moves to index 3, OXIDIZED, and OXIDIZED returns null.
            return ordinal() + 1 < ORDER.length ? ORDER[ordinal() + 1] : null;
        }

        /** The previous stage, or {@code null} when unaffected. */
        @Nullable
        public Oxidation previous() {
            return ordinal() > 0 ? ORDER[ordinal() - 1] : null;
        }
    }

    public CopperDragonHornBlock(BlockBehaviour.Properties properties) {
        super(properties, HornMaterial.COPPER);
        // Starts from the parent's default state, keeping its property values, and adds the two
        // new ones.
        registerDefaultState(defaultBlockState()
                .setValue(OXIDATION, Oxidation.UNAFFECTED)
                .setValue(WAXED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The parent's properties must be added too, or its defaults above would not exist.
        super.createBlockStateDefinition(builder);
        builder.add(OXIDATION, WAXED);
    }

    @Override
    public String sheet(BlockState state) {
        // Only the stage is returned, so waxed and unwaxed horns at the same stage give the same
        // sheet.
        return state.getValue(OXIDATION).getSerializedName();
    }

    /** Waxed or fully oxidized horns don't age. */
    @Override
    public boolean isRandomlyTicking(BlockState state) {
        // Horns that can't age get no random ticks at all.
        return !state.getValue(WAXED) && state.getValue(OXIDATION) != Oxidation.OXIDIZED;
    }

    /** Ages one stage, with {@link #AGEING_CHANCE} per random tick. */
    @Override
    public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // nextFloat is in [0, 1), so a stage is gained on about 5.7% of random ticks.
        if (random.nextFloat() >= AGEING_CHANCE) {
            return;
        }
        Oxidation next = state.getValue(OXIDATION).next();
        if (next != null) {
            level.setBlockAndUpdate(pos, state.setValue(OXIDATION, next));
        }
    }

    /**
     * The honeycomb/axe pair on real copper, done here: an axe takes off the wax,
     * or else one stage of age; honeycomb waxes an unwaxed horn.
     */
    @Override
    protected InteractionResult tend(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        if (held.getItem() instanceof AxeItem) {
            BlockState scraped;
            int effect;
            // Wax comes off first: one axe use on a waxed horn never also removes age.
            if (state.getValue(WAXED)) {
                scraped = state.setValue(WAXED, false);
                effect = LevelEvent.PARTICLES_WAX_OFF;
            } else {
                Oxidation back = state.getValue(OXIDATION).previous();
                // An unwaxed, unaffected horn has nothing to scrape. It returns PASS before any
                // durability is used.
                if (back == null) {
                    return InteractionResult.PASS;
                }
                scraped = state.setValue(OXIDATION, back);
                effect = LevelEvent.PARTICLES_SCRAPE;
            }
            // Durability is only taken on the server; the client just reports the result.
            if (!level.isClientSide) {
                held.hurtAndBreak(1, player, LivingEntity.getSlotForHand(hand));
            }
            return retexture(level, pos, player, scraped, effect);
        }
        if (held.is(Items.HONEYCOMB) && !state.getValue(WAXED)) {
            // Creative players keep their honeycomb.
            if (!player.getAbilities().instabuild) {
                held.shrink(1);
            }
            return retexture(level, pos, player, state.setValue(WAXED, true), LevelEvent.PARTICLES_AND_SOUND_WAX_ON);
        }
        return InteractionResult.PASS;
    }

    /** Sets the new state server-side and plays the matching effect. */
    private static InteractionResult retexture(Level level, BlockPos pos, Player player, BlockState next, int effect) {
        if (!level.isClientSide) {
            // Notifies neighbours and clients, and re-renders without delay.
            level.setBlock(pos, next, Block.UPDATE_ALL_IMMEDIATE);
            level.gameEvent(GameEvent.BLOCK_CHANGE, pos, GameEvent.Context.of(player, next));
            level.levelEvent(player, effect, pos, 0);
        }
        // Returns SUCCESS on the client and CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
