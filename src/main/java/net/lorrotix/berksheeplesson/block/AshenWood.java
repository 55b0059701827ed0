package net.lorrotix.berksheeplesson.block;

import java.util.Optional;
import java.util.function.Supplier;

import net.lorrotix.berksheeplesson.block.entity.ModBlockEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CactusBlock;
import net.minecraft.world.level.block.CeilingHangingSignBlock;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.WallHangingSignBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.grower.TreeGrower;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

/** The ashen wood set: its block set, wood type, tree, logs, signs and cactus. */
public final class AshenWood {
    private AshenWood() {}

    /**
     * Static fields initialise in textual order, so SET must stay above TYPE; if they were
     * swapped, TYPE would be built with a null block set.
     */
    public static final BlockSetType SET = BlockSetType.register(new BlockSetType("berksheepmod:ashen"));
    public static final WoodType TYPE = WoodType.register(new WoodType("berksheepmod:ashen", SET));

    /** The ashen tree. */
    public static final ResourceKey<ConfiguredFeature<?, ?>> TREE = ResourceKey.create(Registries.CONFIGURED_FEATURE,
            ResourceLocation.fromNamespaceAndPath("berksheepmod", "ashen_tree"));

    /**
     * The sapling copies the acacia sapling, and like it has no large form: it only ever grows the
     * ordinary tree.
     */
    public static final TreeGrower GROWER = new TreeGrower("berksheepmod:ashen", Optional.empty(),
            Optional.of(TREE), Optional.empty());

    /** A log that an axe strips to the given block, keeping its axis: the frozen set's log. */
    public static class Log extends FrozenWood.Log {
        public Log(Properties props, Supplier<Block> stripped) {
            super(props, stripped);
        }
    }

    public static class StandingSign extends StandingSignBlock {
        public StandingSign(Properties props) {
            super(TYPE, props);
        }

        /**
         * Both plain sign blocks create the mod's own Sign entity, whose type is ASHEN_SIGN,
         * rather than the inherited one.
         */
        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return new Sign(pos, state);
        }
    }

    public static class WallSign extends WallSignBlock {
        public WallSign(Properties props) {
            super(TYPE, props);
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return new Sign(pos, state);
        }
    }

    public static class CeilingHangingSign extends CeilingHangingSignBlock {
        public CeilingHangingSign(Properties props) {
            super(TYPE, props);
        }

        /**
         * Both hanging sign blocks create HangingSign, whose type is ASHEN_HANGING_SIGN.
         */
        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return new HangingSign(pos, state);
        }
    }

    public static class WallHangingSign extends WallHangingSignBlock {
        public WallHangingSign(Properties props) {
            super(TYPE, props);
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return new HangingSign(pos, state);
        }
    }

    public static class Sign extends SignBlockEntity {
        public Sign(BlockPos pos, BlockState state) {
            super(ModBlockEntities.ASHEN_SIGN.get(), pos, state);
        }
    }

    /**
     * Extends the plain sign entity and narrows its text box through the two overrides below.
     */
    public static class HangingSign extends SignBlockEntity {
        public HangingSign(BlockPos pos, BlockState state) {
            super(ModBlockEntities.ASHEN_HANGING_SIGN.get(), pos, state);
        }

        @Override
        public int getTextLineHeight() {
            // Lines sit 9 units apart and may be at most 60 units wide.
            return 9;
        }

        @Override
        public int getMaxTextLineWidth() {
            return 60;
        }
    }

    /**
     * A cactus that stacks on itself. The inherited survival test only accepts a vanilla cactus
     * or sand below, which would break every stalk above the first.
     */
    public static class Cactus extends CactusBlock {
        public Cactus(Properties props) {
            super(props);
        }

        @Override
        protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
            if (!level.getBlockState(pos.below()).is(this)) {
                return super.canSurvive(state, level, pos);
            }
            // On its own stalk it still needs free sides and no liquid above, as on sand.
            for (Direction side : Direction.Plane.HORIZONTAL) {
                if (level.getBlockState(pos.relative(side)).isSolid()) {
                    return false;
                }
            }
            return !level.getBlockState(pos.above()).liquid();
        }
    }
}
