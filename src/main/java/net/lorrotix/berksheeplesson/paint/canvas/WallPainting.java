/*
 * A painted canvas entity spanning wide by high blocks, whose image lives in PaintingStore under
 * the picture id. Its size and picture are plain fields, while the waxed flag is synched entity
 * data. Each constructor and reader sets the fields and placed before calling setDirection, so the
 * bounding box from calculateBoundingBox uses the final size. survives checks that box against
 * collisions, every backing block and other hanging entities. Waxing with beeswax in interact
 * decides what dropItem and getPickResult produce, and whether the picture is forgotten when the
 * canvas breaks.
 */
package net.lorrotix.berksheeplesson.paint.canvas;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.Item.ModItems;
import net.lorrotix.berksheeplesson.entity.ModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.entity.IEntityWithComplexSpawn;

/**
 * A painted canvas hanging on a wall across several blocks. The image itself is kept in
 * {@link PaintingStore} under the painting's picture id.
 */
public class WallPainting extends HangingEntity implements IEntityWithComplexSpawn {
    /**
     * Synched so the client copy sees the same flag; it is set on the server by interact and by
     * readAdditionalSaveData.
     */
    private static final EntityDataAccessor<Boolean> WAXED =
            SynchedEntityData.defineId(WallPainting.class, EntityDataSerializers.BOOLEAN);

    /** The thickness of the canvas, in blocks. */
    private static final double THICK = 1.0 / 16.0;

    /**
     * Sizes are in blocks and stay 1 until a constructor or one of the readers sets them.
     */
    private int wide = 1;
    private int high = 1;
    /**
     * Id of the image in PaintingStore; PaintingSync also addresses packets by it.
     */
    private int picture;
    /** False only while the entity has been created but not yet given a wall to hang on. */
    private boolean placed;

    /**
     * Leaves placed false, so setPos still moves the entity freely until save or spawn data
     * arrives.
     */
    public WallPainting(EntityType<? extends WallPainting> type, Level level) {
        super(type, level);
    }

    public WallPainting(Level level, BlockPos bottomLeft, Direction facing,
                        int wide, int high, int picture, boolean waxed) {
        super(ModEntities.WALL_PAINTING.get(), level, bottomLeft);
        this.wide = wide;
        this.high = high;
        this.picture = picture;
        this.placed = true;
        // wide and high are assigned before setDirection because calculateBoundingBox reads them.
        entityData.set(WAXED, waxed);
        setDirection(facing);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(WAXED, false);
    }

    public int wide() {
        return wide;
    }

    public int high() {
        return high;
    }

    public int picture() {
        return picture;
    }

    public boolean waxed() {
        return entityData.get(WAXED);
    }

    public Direction right() {
        return direction.getCounterClockWise();
    }

    /**
     * Pixel size: a canvas 3 blocks wide with PIXELS per block is 3 * PIXELS across.
     */
    public int getWidth() {
        return wide * PaintingStore.PIXELS;
    }

    public int getHeight() {
        return high * PaintingStore.PIXELS;
    }

    @Override
    protected AABB calculateBoundingBox(BlockPos pos, Direction direction) {
        // Without a horizontal facing no wall plane exists, so the current box is kept.
        if (pos == null || direction == null || !direction.getAxis().isHorizontal()) {
            return getBoundingBox();
        }
        // The opposite corner of the canvas. Facing north, right is west: bottom-left (10,64,5)
        // with wide 3 and high 2 gives far (8,65,5), so x spans 8..11, y 64..66, z 5..6, and the
        // NORTH case then narrows z to 5.9375..6.
        BlockPos far = pos.relative(right(), wide - 1).above(high - 1);
        double x0 = Math.min(pos.getX(), far.getX());
        double x1 = Math.max(pos.getX(), far.getX()) + 1;
        double y0 = pos.getY();
        double y1 = far.getY() + 1;
        double z0 = Math.min(pos.getZ(), far.getZ());
        double z1 = Math.max(pos.getZ(), far.getZ()) + 1;
        // Flatten the box to the canvas thickness, against the wall.
        switch (direction) {
            case EAST -> x1 = x0 + THICK;
            case WEST -> x0 = x1 - THICK;
            case SOUTH -> z1 = z0 + THICK;
            case NORTH -> z0 = z1 - THICK;
            default -> {}
        }
        return new AABB(x0, y0, z0, x1, y1, z1);
    }

    @Override
    public void setPos(double x, double y, double z) {
        // Once placed, the position follows from the block position and size, so only the
        // bounding box is recalculated.
        if (placed) {
            // The passed coordinates are ignored; the box is rebuilt from pos, direction and size.
            recalculateBoundingBox();
            this.hasImpulse = true;
        } else {
            super.setPos(x, y, z);
        }
    }

    @Override
    public boolean survives() {
        // collision check
        if (!level().noCollision(this)) {
            return false;
        }
        // Every block behind the canvas must be able to hold it.
        Direction right = right();
        for (int i = 0; i < wide; i++) {
            for (int j = 0; j < high; j++) {
                // The block behind cell (i, j) of the canvas, one step against the facing.
                BlockPos wall = pos.relative(right, i).above(j).relative(direction.getOpposite());
                if (!level().getBlockState(wall).isSolid()
                        && !Block.canSupportCenter(level(), wall, direction)) {
                    return false;
                }
            }
        }
        // And nothing else hanging where it would go.
        return level().getEntities(this, getBoundingBox(), HANGING_ENTITY).isEmpty();
    }

    @Override
    public void dropItem(@Nullable Entity breaker) {
        if (!(level() instanceof ServerLevel server)) {
            return;
        }
        playSound(SoundEvents.PAINTING_BREAK, 1.0F, 1.0F);
        // Creative breakers of an unglazed canvas get no item back, but a glazed one still drops
        // for them.
        boolean creative = breaker instanceof Player player && player.getAbilities().instabuild;
        boolean drops = server.getGameRules().getBoolean(GameRules.RULE_DOENTITYDROPS);
        if (waxed()) {
            // A glazed painting drops as itself, in creative too.
            if (drops || creative) {
                // The glazed item carries picture, wide and high, so the same image can be hung
                // again.
                spawnAtLocation(GlazedPaintingItem.of(picture, wide, high));
            }
        } else {
            // An unglazed picture is discarded with the canvas.
            PaintingStore.forget(server.getServer(), picture);
            // The picture is already forgotten here, so the plain canvas item returned is blank.
            if (drops && !creative) {
                spawnAtLocation(new ItemStack(ModItems.WALL_CANVAS.get()));
            }
        }
    }

    public void playPlacementSound() {
        playSound(SoundEvents.PAINTING_PLACE, 1.0F, 1.0F);
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        // PASS lets other handling of the click run when the hand holds anything but beeswax.
        if (!held.is(ModItems.BEESWAX.get())) {
            return InteractionResult.PASS;
        }
        // The client reports success at once; the waxing itself happens only on the server.
        if (level().isClientSide) {
            return InteractionResult.SUCCESS;
        }
        if (waxed()) {
            player.displayClientMessage(
                    Component.translatable("message.berksheepmod.canvas.waxed"), true);
            return InteractionResult.CONSUME;
        }
        // Setting the synched flag is enough for clients to see the painting as glazed.
        entityData.set(WAXED, true);
        if (!player.getAbilities().instabuild) {
            held.shrink(1);
        }
        level().playSound(null, this, SoundEvents.HONEYCOMB_WAX_ON, SoundSource.PLAYERS, 1.0F, 1.0F);
        // Particle count scales with area but is capped: 2x3 blocks gives 48, 3x3 would give 72
        // and is capped at 60; the spread is a third of the box in each axis.
        AABB box = getBoundingBox();
        ((ServerLevel) level()).sendParticles(ParticleTypes.WAX_ON,
                box.getCenter().x, box.getCenter().y, box.getCenter().z,
                Math.min(60, 8 * wide * high),
                box.getXsize() / 3.0, box.getYsize() / 3.0, box.getZsize() / 3.0, 0.5);
        player.displayClientMessage(
                Component.translatable("message.berksheepmod.painting.glazed"), true);
        return InteractionResult.CONSUME;
    }

    @Override
    public ItemStack getPickResult() {
        return waxed()
                ? GlazedPaintingItem.of(picture, wide, high)
                : new ItemStack(ModItems.WALL_CANVAS.get());
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putByte("Facing", (byte) direction.get2DDataValue());
        tag.putInt("Wide", wide);
        tag.putInt("High", high);
        tag.putInt("Picture", picture);
        tag.putBoolean("Waxed", waxed());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        // Sizes are clamped to 1..PaintingStore.MOST, so a missing tag (read as 0) becomes 1.
        this.wide = Math.max(1, Math.min(PaintingStore.MOST, tag.getInt("Wide")));
        this.high = Math.max(1, Math.min(PaintingStore.MOST, tag.getInt("High")));
        this.picture = tag.getInt("Picture");
        this.entityData.set(WAXED, tag.getBoolean("Waxed"));
        // The block position is read directly from the tile tags, because once placed is true
        // setPos no longer takes coordinates.
        this.pos = new BlockPos(tag.getInt("TileX"), tag.getInt("TileY"), tag.getInt("TileZ"));
        this.placed = true;
        // Runs last so the bounding box is built from the size and position just loaded.
        setDirection(Direction.from2DDataValue(tag.getByte("Facing")));
    }

    // Position, facing, size and picture travel with the spawn packet.

    @Override
    public void writeSpawnData(RegistryFriendlyByteBuf buf) {
        // The field order here must match readSpawnData exactly.
        buf.writeBlockPos(pos);
        buf.writeByte(direction.get2DDataValue());
        buf.writeVarInt(wide);
        buf.writeVarInt(high);
        buf.writeVarInt(picture);
    }

    @Override
    public void readSpawnData(RegistryFriendlyByteBuf buf) {
        pos = buf.readBlockPos();
        Direction facing = Direction.from2DDataValue(buf.readByte());
        wide = buf.readVarInt();
        high = buf.readVarInt();
        picture = buf.readVarInt();
        // Set before setDirection so later setPos calls keep the box tied to pos and size.
        placed = true;
        setDirection(facing);
    }
}
