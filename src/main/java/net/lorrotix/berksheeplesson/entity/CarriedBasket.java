/*
 * Carries a fish basket block as an entity. `of` builds one from a block state with its open,
 * waterlogged and sideways properties cleared, and adds the given fish stacks; the state rides in
 * synced entity data so clients can draw it. While gravity and physics are on, tick makes it fall,
 * and on the server landing, entering water or more than 100 ticks of free fall calls settle.
 * placeAgainst and settle both write the block, pour each fish stack into the new block entity and
 * discard the entity. Save data keeps the state and the fish across reloads.
 */
package net.lorrotix.berksheeplesson.entity;

import java.util.ArrayList;
import java.util.List;

import net.lorrotix.berksheeplesson.block.FishBasketBlock;
import net.lorrotix.berksheeplesson.block.entity.FishBasketBlockEntity;
import net.lorrotix.berksheeplesson.util.Stacks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * A fish basket picked up as an entity, carrying its block state and the fish that
 * were inside it. Placed back as a block when set down, or when it falls and settles.
 */
public class CarriedBasket extends Entity {
    
    /** Scale of the held basket against the full-size model. */
    public static final float HELD_SCALE = 1.0f;
    
    public static final double ARM_UNDER = 1.23046875;
    public static final double CHEST_SIDE = 0.234375;
    
    /**
     * Block state id, synced to clients; it is AIR until setState runs, and state() decodes it
     * back with Block.stateById.
     */
    private static final EntityDataAccessor<Integer> STATE = SynchedEntityData.defineId(
        CarriedBasket.class,
        EntityDataSerializers.INT
    );
    
    /**
     * Fish stacks held while carried; emptied once they are moved into a placed block or dropped
     * as items.
     */
    private final List<ItemStack> fish = new ArrayList<>();
    /**
     * Server ticks spent falling freely; it resets while gravity or physics are off, and past 100
     * it forces settle.
     */
    private int freeTicks;
    
    public CarriedBasket(EntityType<? extends CarriedBasket> type, Level level) {
        super(type, level);
    }
    
    /**
     * A basket of {@code state} loaded with {@code fish}, at {@code pos}.
     */
    public static CarriedBasket of(
        Level level,
        BlockState state,
        List<ItemStack> fish,
        Vec3 pos,
        float yaw
    ) {
        CarriedBasket basket =
            new CarriedBasket(ModEntities.CARRIED_BASKET.get(), level);
        // Open, waterlogged and sideways are cleared so the carried state is always closed, dry
        // and upright; placement sets facing and water again.
        basket.setState(
            state.setValue(FishBasketBlock.OPEN, false)
                .setValue(FishBasketBlock.WATERLOGGED, false)
                .setValue(FishBasketBlock.SIDEWAYS, false)
        );
        basket.fish.addAll(fish);
        basket.moveTo(pos.x, pos.y, pos.z, yaw, 0.0f);
        return basket;
    }
    
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(STATE, Block.getId(Blocks.AIR.defaultBlockState()));
    }
    
    /**
     * How far the model spreads from the entity origin, in blocks, after the scale is
     * applied.
     */
    public double heldRadius() {
        // For example a block width of 16 gives 16 / 32 * 1.0 = 0.5 blocks.
        return state().getBlock() instanceof FishBasketBlock block
                ? block.width / 32.0 * HELD_SCALE
            // Not a basket state: fall back on a plausible basket size.
            : 0.25;
    }
    
    /**
     * The carried basket's block state.
     */
    public BlockState state() {
        return Block.stateById(entityData.get(STATE));
    }
    
    private void setState(BlockState state) {
        entityData.set(STATE, Block.getId(state));
    }
    
    /**
     * Incoming position updates are dropped only when gravity and physics are both off; otherwise
     * vanilla interpolation runs.
     */
    @Override
    public void lerpTo(
        double x,
        double y,
        double z,
        float yRot,
        float xRot,
        int steps
    ) {
        // A held basket is positioned directly, so skip interpolation.
        if (isNoGravity() && noPhysics) {
            return;
        }
        super.lerpTo(x, y, z, yRot, xRot, steps);
    }
    
    @Override
    public boolean isPickable() {
        // Any basket still in the world can be targeted by the cursor.
        return !isRemoved();
    }
    
    @Override
    public void tick() {
        super.tick();
        
        // With gravity or physics off, nothing is simulated here and the free-fall count restarts.
        if (isNoGravity() || noPhysics) {
            freeTicks = 0;
            return;
        }
        
        // Gravity of 0.04 a tick, then 0.98 drag: from rest it moves 0.04 on the first tick and
        // about 0.079 on the second.
        Vec3 velocity = getDeltaMovement().add(0, -0.04, 0);
        setDeltaMovement(velocity);
        move(MoverType.SELF, velocity);
        setDeltaMovement(getDeltaMovement().multiply(0.98, 0.98, 0.98));
        
        // Clients only predict the motion; placing blocks and dropping items happen on the server.
        if (level().isClientSide) {
            return;
        }
        
        freeTicks++;
        // After 101 server ticks without reaching ground or water, it settles wherever it is.
        if (onGround() || isInWater() || freeTicks > 100) {
            settle();
        }
    }
    
    /**
     * Places the carried basket at {@code against}, attached to {@code face}, moving the
     * fish into it.
     */
    public boolean placeAgainst(BlockPos against, Direction face) {
        // Only a basket state can be placed, and only into a replaceable block; on false nothing
        // changes and the entity stays.
        BlockState state = state();
        if (
            !(state.getBlock() instanceof FishBasketBlock) ||
            !level().getBlockState(against).canBeReplaced()
        ) {
            return false;
        }
        // Facing comes from face and from the direction opposite the entity's yaw, passed to
        // FishBasketBlock.against.
        state = FishBasketBlock
            .against(state, face, Direction.fromYRot(getYRot()).getOpposite())
            .setValue(FishBasketBlock.OPEN, false);
        // UPDATE_ALL sends a block update and syncs the change to clients.
        level().setBlock(against, FishBasketBlock.inWater(state, level(), against), Block.UPDATE_ALL);
        // The fish move only if the new block has a basket block entity; each stack is added with
        // its full count.
        if (
            level().getBlockEntity(against) instanceof
                FishBasketBlockEntity basket
        ) {
            for (ItemStack stack : fish) {
                basket.add(stack, stack.getCount());
            }
        }
        level().playSound(
            null,
            against,
            SoundEvents.WOOD_PLACE,
            SoundSource.BLOCKS,
            0.8f,
            0.9f
        );
        // After a successful place the entity is removed, so the basket exists only as the block
        // from here on.
        fish.clear();
        discard();
        return true;
    }
    
    /**
     * Sets a falling basket down as a block, or drops it and its fish as items when
     * there is no room.
     */
    private void settle() {
        // A state that is not a basket, such as the AIR default, is removed without dropping
        // anything.
        BlockState state = state();
        if (!(state.getBlock() instanceof FishBasketBlock)) {
            discard();
            return;
        }
        state = state
            .setValue(FishBasketBlock.FACING, Direction.fromYRot(getYRot()).getOpposite())
            .setValue(FishBasketBlock.OPEN, false);
        // blockPosition is the block holding the entity's origin; at y 64.3 the tries are y 64, 65
        // and 66.
        BlockPos base = blockPosition();
        
        // Try the block it is in, then the two above.
        for (BlockPos pos : new BlockPos[] {base, base.above(), base.above(2)}) {
            // A spot is used only if it is replaceable and the basket state can survive there; the
            // first one that passes wins.
            if (
                !level().getBlockState(pos).canBeReplaced() ||
                !state.canSurvive(level(), pos)
            ) {
                continue;
            }
            level().setBlock(pos, FishBasketBlock.inWater(state, level(), pos), Block.UPDATE_ALL);
            if (
                level().getBlockEntity(pos) instanceof
                    FishBasketBlockEntity basket
            ) {
                for (ItemStack stack : fish) {
                    basket.add(stack, stack.getCount());
                }
            }
            level().playSound(
                null,
                pos,
                SoundEvents.WOOD_PLACE,
                SoundSource.BLOCKS,
                0.8f,
                0.9f
            );
            fish.clear();
            discard();
            return;
        }
        
        // When no spot fits, the basket drops as a new item of its block and every fish stack
        // drops separately at the entity's position.
        Containers.dropItemStack(
            level(),
            getX(),
            getY(),
            getZ(),
            new ItemStack(state.getBlock())
        );
        for (ItemStack stack : fish) {
            Containers.dropItemStack(level(), getX(), getY(), getZ(), stack);
        }
        fish.clear();
        discard();
    }
    
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // The state is read against the level's block registry.
        setState(
            NbtUtils.readBlockState(
                level().holderLookup(Registries.BLOCK),
                tag.getCompound("Basket")
            )
        );
        // The list is cleared first so a reload never appends to stacks already held; empty stacks
        // read back are skipped.
        fish.clear();
        for (Tag entry : tag.getList("Fish", Tag.TAG_COMPOUND)) {
            ItemStack stack = Stacks.read((CompoundTag) entry);
            if (!stack.isEmpty()) {
                fish.add(stack);
            }
        }
    }
    
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Writes the same two keys readAdditionalSaveData reads: Basket as a block state compound
        // and Fish as a list of compounds.
        tag.put("Basket", NbtUtils.writeBlockState(state()));
        ListTag list = new ListTag();
        for (ItemStack stack : fish) {
            list.add(Stacks.write(stack));
        }
        tag.put("Fish", list);
    }
}
