package net.lorrotix.berksheeplesson.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseCoralPlantBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CoralPlantBlock;
import net.minecraft.world.level.block.GrowingPlantHeadBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.WeepingVinesBlock;
import net.minecraft.world.level.block.WeepingVinesPlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Coral, hanging vine and berry bush variants. The vines can glow through {@link NightGlow}.
 */
public final class SeaFlora {
    private SeaFlora() {}

    private static final BooleanProperty WATERLOGGED = BlockStateProperties.f_61362_;

    /**
     * A berry bush that drops the given berries and slows living entities passing through it,
     * without the vanilla thorn damage.
     */
    @SuppressWarnings("deprecation")
    public static class SnowberryBush extends SweetBerryBushBlock {
        private final java.util.function.Supplier<Item> berries;

        public SnowberryBush(Properties properties, java.util.function.Supplier<Item> berries) {
            super(properties);
            this.berries = berries;
        }

        @Override
        public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
            // Pick-block gives the configured berries rather than the vanilla ones.
            return new ItemStack(berries.get());
        }

        @Override
        public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
            // Non-living entities such as items are not slowed.
            if (entity instanceof LivingEntity && entity.m_6095_() != EntityType.f_20452_
                    && entity.m_6095_() != EntityType.f_20550_) {
                // Living entities are only slowed, never hurt; the two excluded entity types pass
                // through at full speed.
                entity.m_7601_(state, new Vec3(0.8, 0.75, 0.8));
            }
        }

        @Override
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                InteractionHand hand, BlockHitResult hit) {
            int age = state.m_61143_(f_57244_);
            // Only age 3 counts as ripe; bone meal on a ripe bush falls through to the harvest
            // below.
            boolean ripe = age == 3;
            if (!ripe && player.m_21120_(hand).m_150930_(Items.f_42499_)) {
                return InteractionResult.PASS; // bone meal, not a harvest
            }
            if (age > 1) {
                // A harvest drops 1 or 2 berries, plus one more when ripe: age 2 gives 1–2, age 3
                // gives 2–3.
                m_49840_(level, pos, new ItemStack(berries.get(), 1 + level.f_46441_.m_188503_(2) + (ripe ? 1 : 0)));
                level.m_5594_(null, pos, SoundEvents.f_12457_, SoundSource.BLOCKS, 1.0F,
                        0.8F + level.f_46441_.m_188501_() * 0.4F);
                // Harvesting resets the bush to age 1, not 0, so it stays a bush that can ripen
                // again; flag 2 sends the change to clients.
                level.m_7731_(pos, state.m_61124_(f_57244_, 1), 2);
                return InteractionResult.m_19078_(level.f_46443_);
            }
            // Ages 0 and 1 have nothing to pick and defer to the parent's handling.
            return super.m_6227_(state, level, pos, player, hand, hit);
        }
    }

    public static class MagmaCoral extends CoralPlantBlock {
        public MagmaCoral(Block dead, Properties properties) {
            super(dead, properties);
        }

        /**
         * Ten pixels wide and fifteen tall, centred in the block; the dead form uses the same
         * outline.
         */
        private static final VoxelShape SHAPE = Block.m_49796_(3, 0, 3, 13, 15, 13);

        @Override
        public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return SHAPE;
        }
    }

    public static class DeadMagmaCoral extends BaseCoralPlantBlock {
        public DeadMagmaCoral(Properties properties) {
            super(properties);
        }

        private static final VoxelShape SHAPE = Block.m_49796_(3, 0, 3, 13, 15, 13);

        @Override
        public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return SHAPE;
        }

    }

    /**
     * Growing tip of a hanging vine. When it glows, a tick that changed the glow skips growth.
     */
    @SuppressWarnings("deprecation")
    public static class HangingHead extends WeepingVinesBlock {
        private final java.util.function.Supplier<Block> body;
        private final boolean glows;

        public HangingHead(Properties properties, java.util.function.Supplier<Block> body, boolean glows) {
            super(properties);
            this.body = body;
            this.glows = glows;
            // LIT is a property added below, so every default state must fix it to false or the
            // state would be undefined.
            m_49959_(m_49966_().m_61124_(NightGlow.LIT, false));
        }

        @Override
        protected Block m_7777_() {
            return body.get();
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            super.m_7926_(builder);
            builder.m_61104_(NightGlow.LIT);
        }

        @Override
        public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
            // NightGlow.tick reports true when it changed the glow; that tick then skips the
            // parent's growth step.
            if (glows && NightGlow.tick(state, level, pos)) {
                return;
            }
            super.m_213898_(state, level, pos, random);
        }
    }

    /**
     * Body of a hanging vine. It doesn't grow; it is only ticked to update its glow.
     */
    @SuppressWarnings("deprecation")
    public static class HangingBody extends WeepingVinesPlantBlock {
        private final java.util.function.Supplier<Block> head;
        private final boolean glows;

        public HangingBody(Properties properties, java.util.function.Supplier<Block> head, boolean glows) {
            super(properties);
            this.head = head;
            this.glows = glows;
            m_49959_(m_49966_().m_61124_(NightGlow.LIT, false));
        }

        @Override
        protected GrowingPlantHeadBlock m_7272_() {
            // The supplier must yield a GrowingPlantHeadBlock, or this cast throws.
            return (GrowingPlantHeadBlock) head.get();
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            super.m_7926_(builder);
            builder.m_61104_(NightGlow.LIT);
        }

        @Override
        public boolean m_6724_(BlockState state) {
            // Only glowing bodies take random ticks; others are never ticked.
            return glows;
        }

        @Override
        public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
            // The body never grows, so the parent's tick is never called here.
            if (glows) {
                NightGlow.tick(state, level, pos);
            }
        }
    }
}
