// Stand-in for Minecraft's FlowerPotBlock (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionHand;
import net.minecraft.core.registries.BuiltInRegistries;
import com.mojang.serialization.MapCodec;
import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ColorRGBA;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.grower.TreeGrower;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Plants and removes potted plants through the empty pot's id-to-pot map. This stub adds no
 * smaller pot shape, unlike Minecraft's flower pot.
 */
public class FlowerPotBlock extends Block {
    private final java.util.Map<net.minecraft.resources.ResourceLocation, Supplier<? extends Block>> fullPots;
    private final Supplier<? extends Block> flower;
    private final Supplier<FlowerPotBlock> emptyPot;
    /** Maps a plant's id to the pot that holds it (on the empty pot). */
    public void addPlant(net.minecraft.resources.ResourceLocation flower, Supplier<? extends Block> fullPot) { fullPots.put(flower, fullPot); }

    public boolean isEmpty() { return flower.get() == Blocks.AIR; }
    public FlowerPotBlock getEmptyPot() { return emptyPot == null ? this : emptyPot.get(); }

    /** A plant that has a pot of its own goes into an empty pot. */
    @Override protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        Supplier<? extends Block> full = stack.getItem() instanceof BlockItem item ? getEmptyPot().fullPots.get(BuiltInRegistries.BLOCK.getKey(item.getBlock())) : null;
        if (full == null) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        if (!isEmpty()) return ItemInteractionResult.CONSUME;
        // Minecraft also sends a block-change game event and awards the potted-flower statistic
        // here; this stub does neither.
        level.setBlock(pos, full.get().defaultBlockState(), Block.UPDATE_ALL);
        stack.consume(1, player);
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    /** An empty hand takes the plant out again. */
    @Override protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (isEmpty()) return InteractionResult.CONSUME;
        ItemStack plant = new ItemStack(flower.get());
        if (!player.getInventory().add(plant)) player.drop(plant, false);
        // No block-change game event follows, unlike Minecraft, which sends one when a plant is
        // taken out.
        level.setBlock(pos, getEmptyPot().defaultBlockState(), Block.UPDATE_ALL);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    public FlowerPotBlock(Supplier<FlowerPotBlock> emptyPot, Supplier<? extends Block> flower, BlockBehaviour.Properties properties) {
        super(properties);
        this.emptyPot = emptyPot;
        this.flower = flower;
        this.fullPots = emptyPot == null ? new java.util.HashMap<>() : null;
    }
}
