package net.lorrotix.berksheeplesson.block.entity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.lorrotix.berksheeplesson.block.FishBasketBlock;
import net.lorrotix.berksheeplesson.util.Stacks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.animal.AbstractFish;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Holds up to {@link #CAPACITY} fish items, matched by
 * {@link FishBasketBlock#BASKET_FISH}. Fish are caught when thrown onto the
 * basket or, while it is open and waterlogged, from nearby water.
 */
public class FishBasketBlockEntity extends BlockEntity {

    /**
     * Counted in items across all stored stacks, not in stacks, so 128 fish fill the basket
     * whatever their stack sizes.
     */
    public static final int CAPACITY = 128;

    private static final String FISH = "Fish";

    /**
     * Stacks are kept in insertion order, each non-empty and within its max stack size. Only the
     * last one is ever topped up, so equal items further back are never merged.
     */
    private final List<ItemStack> fish = new ArrayList<>();

    /** Radius around the basket's centre in which swimming fish are caught. */
    public static final double CATCH_RADIUS = 5.0;

    /**
     * Ticks between attempts to catch a swimming fish, offset by the position
     * so baskets don't all check on the same tick.
     */
    private static final int CATCH_EVERY = 20;

    /**
     * Needs the FISH_BASKET type to be registered before any basket entity is built.
     */
    public FishBasketBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.FISH_BASKET.get(), pos, state);
    }

    /**
     * Walks every stack on each call. add, catchThrown and catchSwimming all use it to check the
     * room left.
     */
    public int total() {
        int total = 0;
        for (ItemStack stack : fish) {
            total += stack.getCount();
        }
        return total;
    }

    /**
     * Stores up to {@code most} of the stack, as far as there is room, and
     * returns how many were taken. The given stack is not shrunk.
     */
    public int add(ItemStack from, int most) {
        // Capped by the request, the stack's count and the room left. For example, with 120 stored
        // and 16 offered with most 16, put is 8.
        int put = Math.min(Math.min(most, from.getCount()), CAPACITY - total());
        if (put <= 0) {
            return 0;
        }
        int left = put;
        while (left > 0) {
            // Only the newest stack can take more. With an empty list, EMPTY never matches a real
            // item, so a new stack is started.
            ItemStack last = fish.isEmpty() ? ItemStack.EMPTY : fish.get(fish.size() - 1);
            if (ItemStack.isSameItemSameComponents(last, from) && last.getCount() < last.getMaxStackSize()) {
                int more = Math.min(left, last.getMaxStackSize() - last.getCount());
                last.grow(more);
                left -= more;
                continue;
            }
            // This is a copy, so the stored stack never shares state with the caller's stack.
            ItemStack stack = from.copy();
            // The floor of 1 keeps the loop moving even for an item whose max stack size is 0.
            stack.setCount(Math.min(left, Math.max(1, stack.getMaxStackSize())));
            fish.add(stack);
            left -= stack.getCount();
        }
        changed();
        return put;
    }

    /**
     * Pulls fish items lying over the basket (or in front of its mouth when it
     * lies sideways) into it, until it is full.
     */
    public void catchThrown(Level level, BlockPos pos, BlockState state) {
        // The block check also supplies the width and height that the catch box is built from.
        if (total() >= CAPACITY || !(state.getBlock() instanceof FishBasketBlock basket)) {
            return;
        }
        // This is the inset on each side in block units: width 12 gives 4/32 = 0.125. The box
        // starts 0.1 up and reaches 0.6 above the basket's height, e.g. 1.6 for tall 16.
        double side = (16 - basket.width) / 32.0;
        double top = basket.tall / 16.0;
        AABB over = new AABB(pos.getX() + side, pos.getY() + 0.1, pos.getZ() + side,
                pos.getX() + 1 - side, pos.getY() + top + 0.6, pos.getZ() + 1 - side);
        if (state.getValue(FishBasketBlock.SIDEWAYS)) {
            Direction mouth = state.getValue(FishBasketBlock.FACING);
            // When the basket lies sideways, the catch area is instead the block's own shape,
            // pushed 0.6 out through the mouth.
            over = state.getShape(level, pos).bounds().move(pos)
                    .expandTowards(mouth.getStepX() * 0.6, 0, mouth.getStepZ() * 0.6);
        }
        boolean took = false;
        for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, over,
                e -> e.isAlive() && e.getItem().is(FishBasketBlock.BASKET_FISH))) {
            ItemStack stack = item.getItem();
            // add leaves the stack alone, so the item entity is shrunk here by however many were
            // stored.
            int put = add(stack, stack.getCount());
            if (put <= 0) {
                break; // full
            }
            stack.shrink(put);
            if (stack.isEmpty()) {
                item.discard();
            } else {
                // The stack is set back so the entity's changed count reaches clients.
                item.setItem(stack);
            }
            took = true;
        }
        if (took) {
            FishBasketBlock.openFor(level, pos, state);
            level.playSound(null, pos, SoundEvents.COD_FLOP, SoundSource.BLOCKS, 0.6F, 1.0F);
        }
    }

    /**
     * While open and waterlogged, catches the nearest wild, unnamed fish in
     * range and keeps the fish items from its loot table.
     */
    public void catchSwimming(Level level, BlockPos pos, BlockState state) {
        if (!(level instanceof ServerLevel server)) {
            return;
        }
        // Checks are staggered, so each basket tries once every 20 ticks on its own phase. Java's
        // % can be negative for a negative sum, but it is zero only on exact multiples, so the
        // rate holds.
        if (!state.getValue(FishBasketBlock.OPEN) || !state.getValue(FishBasketBlock.WATERLOGGED)
                || (level.getGameTime() + pos.asLong()) % CATCH_EVERY != 0 || total() >= CAPACITY) {
            return;
        }
        Vec3 centre = Vec3.atCenterOf(pos);
        // The search box is a cube, and the distance test cuts it down to a sphere of
        // CATCH_RADIUS.
        AbstractFish fish = level.getEntitiesOfClass(AbstractFish.class, new AABB(pos).inflate(CATCH_RADIUS),
                        f -> f.isAlive() && !f.fromBucket() && !f.hasCustomName()
                                && f.distanceToSqr(centre) <= CATCH_RADIUS * CATCH_RADIUS)
                .stream().min(Comparator.comparingDouble(f -> f.distanceToSqr(centre))).orElse(null);
        if (fish == null) {
            return;
        }
        // Rolls the fish's own loot table as if it had died from a generic damage source, without
        // killing it.
        LootParams params = new LootParams.Builder(server)
                .withParameter(LootContextParams.THIS_ENTITY, fish)
                .withParameter(LootContextParams.ORIGIN, fish.position())
                .withParameter(LootContextParams.DAMAGE_SOURCE, server.damageSources().generic())
                .create(LootContextParamSets.ENTITY);
        boolean took = false;
        for (ItemStack drop : server.getServer().reloadableRegistries()
                .getLootTable(fish.getLootTable()).getRandomItems(params)) {
            // Drops outside BASKET_FISH are ignored. Of a drop that does not fully fit, only the
            // part add takes is kept, and nothing is spawned into the world.
            if (drop.is(FishBasketBlock.BASKET_FISH) && add(drop, drop.getCount()) > 0) {
                took = true;
            }
        }
        if (!took) {
            return; // nothing kept, so the fish stays
        }
        // Bubbles at the fish and rising over the basket show the catch.
        server.sendParticles(ParticleTypes.BUBBLE, fish.getX(), fish.getY() + 0.2, fish.getZ(),
                8, 0.2, 0.2, 0.2, 0.05);
        server.sendParticles(ParticleTypes.BUBBLE_COLUMN_UP, centre.x, pos.getY() + 0.8, centre.z,
                6, 0.2, 0.1, 0.2, 0.05);
        level.playSound(null, pos, SoundEvents.FISH_SWIM, SoundSource.BLOCKS, 0.6F, 1.2F);
        // The fish is removed only after something was stored, and it leaves no death or drops of
        // its own.
        fish.discard();
    }

    /** Releases a single fish, or none, when there's nothing left to part with. */
    public ItemStack takeOne() {
        if (fish.isEmpty()) {
            return ItemStack.EMPTY;
        }
        // Always taken from the newest stack. An emptied stack is removed, so the list never holds
        // an empty stack.
        ItemStack last = fish.get(fish.size() - 1);
        ItemStack one = last.split(1);
        if (last.isEmpty()) {
            fish.remove(fish.size() - 1);
        }
        changed();
        return one;
    }

    /** Empties the basket in one go, handing over the whole catch. */
    public List<ItemStack> drain() {
        // Hands over the stored stacks themselves, and the basket keeps none of them afterwards.
        List<ItemStack> all = new ArrayList<>(fish);
        fish.clear();
        return all;
    }

    public List<ItemStack> all() {
        // Produces one single-item copy per stored fish, so up to CAPACITY entries. The stored
        // stacks are left as they are.
        List<ItemStack> out = new ArrayList<>();
        for (ItemStack stack : fish) {
            for (int n = 0; n < stack.getCount(); n++) {
                out.add(stack.copyWithCount(1));
            }
        }
        return out;
    }

    private void changed() {
        setChanged();
        // Only the server pushes state. UPDATE_CLIENTS sends the new contents to clients, and the
        // output-signal update lets comparators read the new total.
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
            level.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ListTag list = new ListTag();
        for (ItemStack stack : fish) {
            list.add(Stacks.write(stack));
        }
        tag.put(FISH, list);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        fish.clear();
        // The type filter returns only compound entries, so the cast holds.
        for (Tag entry : tag.getList(FISH, Tag.TAG_COMPOUND)) {
            ItemStack stack = Stacks.read((CompoundTag) entry);
            // Stacks saved over their max size are split into full stacks: 100 with a max of 64
            // loads as 64 and 36. The max > 0 check stops an endless loop.
            while (stack.getCount() > stack.getMaxStackSize() && stack.getMaxStackSize() > 0) {
                fish.add(stack.split(stack.getMaxStackSize()));
            }
            if (!stack.isEmpty()) {
                fish.add(stack);
            }
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The full saved state goes to clients so they can show the stored fish.
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /** The block's space, extended one block upward. */
    public AABB getRenderBoundingBox() {
        // Drawing is culled against this box, so anything shown above the block stays visible.
        return new AABB(worldPosition).expandTowards(0, 1, 0);
    }
}
