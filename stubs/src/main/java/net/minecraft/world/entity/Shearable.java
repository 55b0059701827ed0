// Stand-in for Minecraft's Shearable (1.21.1 API, NeoForge 21.1 makes it an IShearable): only what berksheepmod calls.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.IShearable;

public interface Shearable extends IShearable {
    void shear(SoundSource source);
    boolean readyForShearing();

    @Override default boolean isShearable(Player player, ItemStack item, Level level, BlockPos pos) { return readyForShearing(); }
}
