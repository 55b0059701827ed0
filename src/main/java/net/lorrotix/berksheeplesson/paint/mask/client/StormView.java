/*
 * Decides for each entity whether its storm mask shows. It always shows while the local player
 * holds a storm pot in either hand. Otherwise it shows only when it is raining, the entity's block
 * sees the sky with nothing motion-blocking above, and the biome has precipitation there.
 */
package net.lorrotix.berksheeplesson.paint.mask.client;

import net.lorrotix.berksheeplesson.paint.mask.MaskKind;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;

/** Whether a storm mask shows: while precipitation falls on the entity, or always for a
 *  player holding a storm pot. */
public final class StormView {
    private StormView() {
    }

    public static boolean shown(Entity entity) {
        Minecraft mc = Minecraft.getInstance();
        Player viewer = mc.player;
        if (viewer != null && (MaskKind.STORM.isPot(viewer.getMainHandItem())
                || MaskKind.STORM.isPot(viewer.getOffhandItem()))) {
            return true;
        }
        if (!entity.level().isRaining()) {
            return false;
        }
        BlockPos pos = entity.blockPosition();
        if (!entity.level().canSeeSky(pos)
                || entity.level().getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, pos).getY() > pos.getY()) {
            return false;
        }
        return entity.level().getBiome(pos).value().getPrecipitationAt(pos) != Biome.Precipitation.NONE;
    }
}
