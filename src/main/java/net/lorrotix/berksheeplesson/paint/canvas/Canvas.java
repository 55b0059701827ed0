/*
 * Defines the paintable canvas blocks: ten shapes built on vanilla block types, each giving itself
 * a CanvasBlockEntity through the Shape interface. Every shape overrides useItemOn the same way.
 * It sends the click to the shared static use method and reports PASS when that returns null, so
 * beeswax, paint remover and block skins behave alike on all shapes. The use method makes changes
 * only on the server. It finds the canvas entity at the clicked position and changes its look, its
 * skin or its wax state. Once a canvas is waxed, all three are refused.
 */
package net.lorrotix.berksheeplesson.paint.canvas;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.Item.ModItems;
import net.lorrotix.berksheeplesson.race.DragonPaints;
import net.lorrotix.berksheeplesson.util.Interactions;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.PressurePlateBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Paintable canvas blocks in several shapes, all holding a {@link CanvasBlockEntity}.
 */
public final class Canvas {

	/**
	 * Only static members and nested shape classes live here, so the class is never instantiated.
	 */
	private Canvas() {
	}

	/** The properties shared by every canvas shape. */
	public static BlockBehaviour.Properties properties() {
		// Copies every property of white wool, then sets both hardness and blast resistance to 0.8
		// and uses the wool sound type.
		return BlockBehaviour.Properties.ofFullCopy(Blocks.WHITE_WOOL).strength(0.8F).sound(SoundType.WOOL);
	}

	/**
	 * Handles beeswax, paint remover and a held block (as a skin) used on a canvas.
	 *
	 * @return the result to hand back from {@code useItemOn}, or {@code null}
	 *         when the held item is none of these.
	 */
	@Nullable
	static InteractionResult use(Level level, BlockPos pos, Player player, InteractionHand hand) {
		// Returns null rather than PASS when no canvas entity is at the position, leaving each
		// shape to choose its own fallback.
		if (!(level.getBlockEntity(pos) instanceof CanvasBlockEntity canvas)) {
			return null;
		}
		ItemStack held = player.getItemInHand(hand);
		boolean wax = held.is(ModItems.BEESWAX.get());
		boolean remover = DragonPaints.isRemover(held);
		// Any block item counts as a skin except another canvas shape, so a canvas never takes a
		// canvas as its skin; wax and remover are handled first below, so they win if an item
		// matches more than one test.
		boolean paste = held.getItem() instanceof BlockItem bi && !(bi.getBlock() instanceof Canvas.Shape);
		if (!wax && !remover && !paste) {
			return null;
		}
		// The client changes nothing and answers SUCCESS for any of the three items, even when the
		// server then refuses, for example on a waxed canvas or a block without a model.
		if (level.isClientSide) {
			return InteractionResult.SUCCESS;
		}
		// This check comes before all three branches, so a waxed canvas cannot be waxed again,
		// wiped or re-skinned, and no item is used up.
		if (canvas.waxed()) {
			player.displayClientMessage(Component.translatable("message.berksheepmod.canvas.waxed"), true);
			return InteractionResult.CONSUME;
		}
		if (wax) {
			canvas.wax();
			// Creative players keep their beeswax; everyone else loses one item per waxing.
			if (!player.getAbilities().instabuild) {
				held.shrink(1);
			}
			// Sound and particles are sent from the server with a null player, so nearby clients,
			// the user's included, all get them; the ServerLevel cast below relies on the
			// client-side return above.
			level.playSound(null, pos, SoundEvents.HONEYCOMB_WAX_ON, SoundSource.BLOCKS, 1.0F, 1.0F);
			((ServerLevel) level).sendParticles(ParticleTypes.WAX_ON, pos.getX() + 0.5, pos.getY() + 0.5,
					pos.getZ() + 0.5, 12, 0.35, 0.35, 0.35, 0.5);
			player.displayClientMessage(Component.translatable("message.berksheepmod.canvas.waxed_now"), true);
			return InteractionResult.CONSUME;
		}
		if (remover) {
			// back to a blank canvas
			canvas.setLook(CanvasLook.BLANK);
			// Unlike beeswax, the remover stack is never shrunk.
			level.playSound(null, pos, SoundEvents.BUCKET_EMPTY, SoundSource.BLOCKS, 0.6F, 1.3F);
			return InteractionResult.CONSUME;
		}
		// Reaching this point means paste was true, so the held item is a BlockItem and the cast
		// holds.
		Block block = ((BlockItem) held.getItem()).getBlock();
		// Only the default state is taken, so properties such as facing or axis always come out at
		// their defaults whatever the held block would place.
		BlockState skin = block.defaultBlockState();
		// Blocks drawn as invisible or by a block entity renderer, such as a chest, fail this
		// test.
		if (skin.getRenderShape() != RenderShape.MODEL) {
			// no plain block model to take a texture from
			player.displayClientMessage(Component.translatable("message.berksheepmod.canvas.no_texture"), true);
			return InteractionResult.CONSUME;
		}
		// the held block is not used up
		canvas.setSkin(skin);
		level.playSound(null, pos, SoundEvents.BOOK_PAGE_TURN, SoundSource.BLOCKS, 1.0F, 0.8F);
		return InteractionResult.CONSUME;
	}

	/** A canvas shape; every one holds a {@link CanvasBlockEntity}. */
	public interface Shape extends EntityBlock {
		@Override
		default BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
			// Each placed shape gets a fresh canvas entity, which Canvas.use finds by position;
			// without it every click would fall through to PASS.
			return new CanvasBlockEntity(pos, state);
		}
	}

	public static class Full extends Block implements Shape {
		public Full(BlockBehaviour.Properties properties) {
			super(properties);
		}

		@Override
		protected ItemInteractionResult useItemOn(ItemStack heldStack, BlockState state, Level level, BlockPos pos,
				Player player, InteractionHand hand, BlockHitResult hit) {
			// Interactions.item turns the InteractionResult from useOld into the item-use result
			// this override must return.
			return Interactions.item(useOld(state, level, pos, player, hand, hit));
		}

		private InteractionResult useOld(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
				BlockHitResult hit) {
			InteractionResult done = Canvas.use(level, pos, player, hand);
			// A null from Canvas.use means the held item is none of the three, so the click is
			// reported as unhandled.
			return done != null ? done : InteractionResult.PASS;
		}
	}

	public static class Stairs extends StairBlock implements Shape {
		public Stairs(Supplier<BlockState> base, BlockBehaviour.Properties properties) {
			// The supplier is read at once, so the base block state must already exist when these
			// stairs are constructed.
			super(base.get(), properties);
		}

		@Override
		protected ItemInteractionResult useItemOn(ItemStack heldStack, BlockState state, Level level, BlockPos pos,
				Player player, InteractionHand hand, BlockHitResult hit) {
			return Interactions.item(useOld(state, level, pos, player, hand, hit));
		}

		private InteractionResult useOld(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
				BlockHitResult hit) {
			InteractionResult done = Canvas.use(level, pos, player, hand);
			return done != null ? done : InteractionResult.PASS;
		}
	}

	public static class Slab extends SlabBlock implements Shape {
		public Slab(BlockBehaviour.Properties properties) {
			// Only the shared properties are passed; the top, bottom and double states come from
			// the vanilla slab logic.
			super(properties);
		}

		@Override
		protected ItemInteractionResult useItemOn(ItemStack heldStack, BlockState state, Level level, BlockPos pos,
				Player player, InteractionHand hand, BlockHitResult hit) {
			return Interactions.item(useOld(state, level, pos, player, hand, hit));
		}

		private InteractionResult useOld(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
				BlockHitResult hit) {
			InteractionResult done = Canvas.use(level, pos, player, hand);
			return done != null ? done : InteractionResult.PASS;
		}
	}

	public static class Wall extends WallBlock implements Shape {
		public Wall(BlockBehaviour.Properties properties) {
			// Connections to neighbouring blocks come from the vanilla wall logic; only the
			// properties differ.
			super(properties);
		}

		@Override
		protected ItemInteractionResult useItemOn(ItemStack heldStack, BlockState state, Level level, BlockPos pos,
				Player player, InteractionHand hand, BlockHitResult hit) {
			return Interactions.item(useOld(state, level, pos, player, hand, hit));
		}

		private InteractionResult useOld(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
				BlockHitResult hit) {
			InteractionResult done = Canvas.use(level, pos, player, hand);
			return done != null ? done : InteractionResult.PASS;
		}
	}

	public static class Fence extends FenceBlock implements Shape {
		public Fence(BlockBehaviour.Properties properties) {
			// Connections come from the vanilla fence logic; only the properties differ.
			super(properties);
		}

		@Override
		protected ItemInteractionResult useItemOn(ItemStack heldStack, BlockState state, Level level, BlockPos pos,
				Player player, InteractionHand hand, BlockHitResult hit) {
			return Interactions.item(useOld(state, level, pos, player, hand, hit));
		}

		private InteractionResult useOld(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
				BlockHitResult hit) {
			InteractionResult done = Canvas.use(level, pos, player, hand);
			return done != null ? done : InteractionResult.PASS;
		}
	}

	public static class Gate extends FenceGateBlock implements Shape {
		public Gate(BlockBehaviour.Properties properties) {
			// The birch wood type gives the gate its open and close sounds.
			super(WoodType.BIRCH, properties);
		}

		@Override
		protected ItemInteractionResult useItemOn(ItemStack heldStack, BlockState state, Level level, BlockPos pos,
				Player player, InteractionHand hand, BlockHitResult hit) {
			return Interactions.item(useOld(state, level, pos, player, hand, hit));
		}

		private InteractionResult useOld(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
				BlockHitResult hit) {
			InteractionResult done = Canvas.use(level, pos, player, hand);
			return done != null ? done : InteractionResult.PASS;
		}
	}

	public static class Door extends DoorBlock implements Shape {
		public Door(BlockBehaviour.Properties properties) {
			// The birch block set gives the door its sounds and lets players open it by hand.
			super(BlockSetType.BIRCH, properties);
		}

		@Override
		protected ItemInteractionResult useItemOn(ItemStack heldStack, BlockState state, Level level, BlockPos pos,
				Player player, InteractionHand hand, BlockHitResult hit) {
			return Interactions.item(useOld(state, level, pos, player, hand, hit));
		}

		private InteractionResult useOld(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
				BlockHitResult hit) {
			InteractionResult done = Canvas.use(level, pos, player, hand);
			return done != null ? done : InteractionResult.PASS;
		}
	}

	public static class Trapdoor extends TrapDoorBlock implements Shape {
		public Trapdoor(BlockBehaviour.Properties properties) {
			// The birch block set gives the trapdoor its sounds and lets players open it by hand.
			super(BlockSetType.BIRCH, properties);
		}

		@Override
		protected ItemInteractionResult useItemOn(ItemStack heldStack, BlockState state, Level level, BlockPos pos,
				Player player, InteractionHand hand, BlockHitResult hit) {
			return Interactions.item(useOld(state, level, pos, player, hand, hit));
		}

		private InteractionResult useOld(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
				BlockHitResult hit) {
			InteractionResult done = Canvas.use(level, pos, player, hand);
			return done != null ? done : InteractionResult.PASS;
		}
	}

	public static class Button extends ButtonBlock implements Shape {
		public Button(BlockBehaviour.Properties properties) {
			// Stays pressed for 30 ticks, which is 1.5 seconds at 20 ticks a second, with birch
			// sounds.
			super(BlockSetType.BIRCH, 30, properties);
		}

		@Override
		protected ItemInteractionResult useItemOn(ItemStack heldStack, BlockState state, Level level, BlockPos pos,
				Player player, InteractionHand hand, BlockHitResult hit) {
			return Interactions.item(useOld(state, level, pos, player, hand, hit));
		}

		private InteractionResult useOld(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
				BlockHitResult hit) {
			InteractionResult done = Canvas.use(level, pos, player, hand);
			return done != null ? done : InteractionResult.PASS;
		}
	}

	public static class Plate extends PressurePlateBlock implements Shape {
		public Plate(BlockBehaviour.Properties properties) {
			// The birch block set gives the plate its sounds and decides which entities press it.
			super(BlockSetType.BIRCH, properties);
		}

		@Override
		protected ItemInteractionResult useItemOn(ItemStack heldStack, BlockState state, Level level, BlockPos pos,
				Player player, InteractionHand hand, BlockHitResult hit) {
			return Interactions.item(useOld(state, level, pos, player, hand, hit));
		}

		private InteractionResult useOld(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
				BlockHitResult hit) {
			InteractionResult done = Canvas.use(level, pos, player, hand);
			return done != null ? done : InteractionResult.PASS;
		}
	}
}
