// Stand-in for Minecraft's BannerBlockEntity (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.AbstractBannerBlock;
import net.minecraft.world.level.block.state.BlockState;

public class BannerBlockEntity extends BlockEntity {
    private DyeColor baseColor;
    private BannerPatternLayers patterns = BannerPatternLayers.EMPTY;
    @javax.annotation.Nullable private Component name;

    public BannerBlockEntity(BlockPos pos, BlockState state) {
        // A block that is not a banner gives a white base here; the game casts the block to
        // AbstractBannerBlock, so it would throw instead.
        this(pos, state, state.getBlock() instanceof AbstractBannerBlock b ? b.getColor() : DyeColor.WHITE);
    }
    public BannerBlockEntity(BlockPos pos, BlockState state, DyeColor color) {
        super(BlockEntityType.BANNER, pos, state);
        this.baseColor = color;
    }

    /** A placed banner keeps its item's patterns and name, and gives them back to its drop. */
    @Override protected void applyImplicitComponents(DataComponentInput input) {
        BannerPatternLayers layers = input.get(net.minecraft.core.component.DataComponents.BANNER_PATTERNS);
        patterns = layers == null ? BannerPatternLayers.EMPTY : layers;
        name = input.get(net.minecraft.core.component.DataComponents.CUSTOM_NAME);
    }
    @Override protected void collectImplicitComponents(net.minecraft.core.component.DataComponentMap.Builder components) {
        if (!patterns.layers().isEmpty()) components.set(net.minecraft.core.component.DataComponents.BANNER_PATTERNS, patterns);
        if (name != null) components.set(net.minecraft.core.component.DataComponents.CUSTOM_NAME, name);
    }

    /** The patterns (each by its pattern's id and its colour) and the name go with the block entity into the save. */
    @Override protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (!patterns.layers().isEmpty()) {
            ListTag list = new ListTag();
            for (BannerPatternLayers.Layer layer : patterns.layers()) {
                CompoundTag one = new CompoundTag();
                one.putString("pattern", layer.pattern().getKey().location().toString());
                one.putString("color", layer.color().getSerializedName());
                list.add(one);
            }
            tag.put("patterns", list);
        }
        if (name != null) tag.putString("CustomName", Component.Serializer.toJson(name, registries));
    }
    @Override protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        BannerPatternLayers.Builder builder = new BannerPatternLayers.Builder();
        for (Tag one : tag.getList("patterns", Tag.TAG_COMPOUND)) {
            CompoundTag layer = (CompoundTag) one;
            // A pattern missing from the registry is left out.
            registries.get(Registries.BANNER_PATTERN, ResourceKey.create(Registries.BANNER_PATTERN, ResourceLocation.parse(layer.getString("pattern"))))
                    .ifPresent(pattern -> builder.add(pattern, DyeColor.byName(layer.getString("color"), DyeColor.WHITE)));
        }
        patterns = builder.build();
        name = tag.contains("CustomName", Tag.TAG_STRING) ? Component.Serializer.fromJson(tag.getString("CustomName"), registries) : null;
    }
    /** Clients are sent the whole saved banner: its patterns, name and persistent data. */
    @Override public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }
    @Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return saveWithoutMetadata(registries); }

}
