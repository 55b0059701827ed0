package net.lorrotix.berksheeplesson.paint.canvas;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.block.entity.ModBlockEntities;
import net.lorrotix.berksheeplesson.paint.PaintGrid;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.data.ModelProperty;

/**
 * A canvas's painted faces and skin, and whether it has been waxed.
 *
 * Face grids are handed out as copies, so callers can edit them without touching the stored look.
 */
public class CanvasBlockEntity extends BlockEntity {

    /**
     * The model's handle on this entity's paint and skin.
     */
    public static final ModelProperty<CanvasLook> LOOK = new ModelProperty<>();

    private CanvasLook look = CanvasLook.BLANK;
    private boolean waxed;

    public CanvasBlockEntity(BlockPos position, BlockState state) {
        super(ModBlockEntities.CANVAS.get(), position, state);
    }

    public CanvasLook look() {
        return look;
    }

    public boolean waxed() {
        return waxed;
    }

    /**
     * A copy of the face's grid, or null when the face holds no picture.
     */
    public @Nullable PaintGrid face(Direction side) {
        PaintGrid grid = look.face(side);
        return grid == null ? null : grid.copy();
    }

    public void setFace(Direction side, @Nullable PaintGrid grid) {
        change(look.withFace(side, grid));
    }

    public void setSkin(@Nullable BlockState skin) {
        change(look.withSkin(skin));
    }

    public void setLook(CanvasLook next) {
        change(next);
    }

    /**
     * Marks the canvas as waxed.
     */
    public void wax() {
        this.waxed = true;
        changed();
    }

    private void change(CanvasLook next) {
        this.look = next;
        changed();
    }

    private void changed() {
        setChanged();
        // Only the server sends the block update. With UPDATE_CLIENTS, clients tracking the block
        // receive getUpdatePacket. Before the entity is in a level, only the dirty mark is set.
        if (level != null && !level.isClientSide) {
            BlockState state = getBlockState();
            level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // A blank, unwaxed canvas writes no "Look" tag at all. Load then reads an empty compound
        // and comes back blank and unwaxed, so nothing is lost.
        if (look.isBlank() && !waxed) return;

        CompoundTag saved = look.save();
        if (waxed) {
            // The wax flag is kept inside the "Look" compound rather than beside it, and load
            // reads it from that same compound.
            saved.putBoolean("Waxed", true);
        }
        tag.put("Look", saved);
    }

    /** Painted or waxed, the canvas drops with its look as block entity data, which placing it applies again. */
    @Override
    protected void collectImplicitComponents(net.minecraft.core.component.DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        if (level != null && (!look.isBlank() || waxed))
            components.set(net.minecraft.core.component.DataComponents.BLOCK_ENTITY_DATA,
                    net.minecraft.world.item.component.CustomData.of(saveWithId(level.registryAccess())));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);

        // A missing "Look" reads as an empty compound, giving no skin, no faces and not waxed.
        CompoundTag saved = tag.getCompound("Look");
        this.waxed = saved.getBoolean("Waxed");
        this.look = CanvasLook.load(saved, blocks());

        // Load runs for client sync too, so the model has to be told about the new look here.
        if (level != null && level.isClientSide) {
            requestModelDataUpdate();
            BlockState state = getBlockState();
            level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_IMMEDIATE);
        }
    }

    /**
     * Before the entity has a level, as when it is loaded from an item, skin states resolve
     * against the built-in block registry.
     */
    private HolderGetter<Block> blocks() {
        return level != null
                ? level.holderLookup(Registries.BLOCK)
                : BuiltInRegistries.BLOCK.asLookup();
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The full saved state without id or position, so the first chunk sync carries the look
        // and the wax flag.
        return saveWithoutMetadata(registries);
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries getUpdateTag, which the client reads through loadAdditional.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public ModelData getModelData() {
        // The model reads the look through LOOK. On the client, loadAdditional asks for this to be
        // rebuilt after every sync.
        return ModelData.builder().with(LOOK, look).build();
    }
}
