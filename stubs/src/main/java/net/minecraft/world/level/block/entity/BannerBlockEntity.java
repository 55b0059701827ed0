// Stand-in for Minecraft's BannerBlockEntity (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.AbstractBannerBlock;
import net.minecraft.world.level.block.state.BlockState;

public class BannerBlockEntity extends BlockEntity {
    private DyeColor baseColor;
    private BannerPatternLayers patterns = BannerPatternLayers.EMPTY;
    @javax.annotation.Nullable private net.minecraft.network.chat.Component name;

    public BannerBlockEntity(BlockPos pos, BlockState state) {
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

}
