// Stand-in for Minecraft's BannerBlockEntity (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.AbstractBannerBlock;
import net.minecraft.world.level.block.state.BlockState;

public class BannerBlockEntity extends BlockEntity {
    private DyeColor baseColor;

    public BannerBlockEntity(BlockPos pos, BlockState state) {
        this(pos, state, state.getBlock() instanceof AbstractBannerBlock b ? b.getColor() : DyeColor.WHITE);
    }
    public BannerBlockEntity(BlockPos pos, BlockState state, DyeColor color) {
        super(BlockEntityType.BANNER, pos, state);
        this.baseColor = color;
    }

}
