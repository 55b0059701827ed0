package net.lorrotix.berksheeplesson.block;

import net.lorrotix.berksheeplesson.block.entity.DragonHornBlockEntity;
import net.lorrotix.berksheeplesson.race.RaceSounds;
import net.lorrotix.berksheeplesson.race.RaceTools;
import net.lorrotix.berksheeplesson.race.menu.DragonHornMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;

import org.jetbrains.annotations.Nullable;

/**
 * The horn monument's shape: a 3x3 apron of platform blocks, a column of pillar blocks over
 * its middle, and a dragon horn on top. Finds the horn that any of these blocks belongs to.
 */
public final class HornMonument {
    private HornMonument() {}

    /** Pillar blocks in the column. */
    public static final int PILLAR_HEIGHT = 6;
    /** The apron's reach from the middle block: a 3x3 square. */
    public static final int APRON_REACH = 1;
    /** Height of the horn above the apron's middle, right on top of the column. */
    public static final int HORN_RISE = 7;

    /** The horn's place over the apron's middle block. */
    public static BlockPos hornAbove(BlockPos middle) {
        // HORN_RISE must stay PILLAR_HEIGHT + 1: with the middle at y=64, the pillars fill 65-70
        // and the horn sits at 71.
        return middle.above(HORN_RISE);
    }

    /** Whether apron and column stand below this horn position. */
    public static boolean standsOn(LevelReader level, BlockPos horn) {
        // Only apron and column are checked; the horn block itself is not.
        BlockPos middle = horn.below(HORN_RISE);
        return apronAt(level, middle) && columnAt(level, middle);
    }

    /** The horn of the complete monument this block belongs to, or null if none. */
    @Nullable
    public static BlockPos hornFor(BlockGetter level, BlockPos pos) {
        if (level.getBlockState(pos).getBlock() instanceof DragonHornBlock) {
            // From the horn, the middle lies straight down HORN_RISE blocks.
            return complete(level, pos.below(HORN_RISE)) ? pos : null;
        }
        if (level.getBlockState(pos).getBlock() instanceof PillarBlock) {
            // Walk the column down to its base, so any of its pillars finds the horn.
            BlockPos foot = pos;
            // Steps down at most PILLAR_HEIGHT times and stops at the first non-pillar; from a
            // pillar at 68 over a middle at 64, it stops at 65.
            for (int step = 0; step < PILLAR_HEIGHT && isPillar(level, foot.below()); step++) foot = foot.below();
            BlockPos middle = foot.below();
            return complete(level, middle) ? hornAbove(middle) : null;
        }
        if (level.getBlockState(pos).getBlock() instanceof PlatformBlock) {
            // Any apron block lies within one block of the middle, so each of the nine neighbours
            // is tried; the first complete monument wins.
            for (int dx = -APRON_REACH; dx <= APRON_REACH; dx++) for (int dz = -APRON_REACH; dz <= APRON_REACH; dz++) {
                BlockPos middle = pos.offset(dx, 0, dz);
                if (complete(level, middle)) return hornAbove(middle);
            }
        }
        return null;
    }

    /** The apron's middle under this horn if the monument stands there, else the horn position itself. */
    public static BlockPos footingOf(BlockGetter level, BlockPos horn) {
        // Never null: falls back to the horn position when the block is not a horn or the monument
        // is missing.
        if (!(level.getBlockState(horn).getBlock() instanceof DragonHornBlock)) return horn;
        BlockPos middle = horn.below(HORN_RISE);
        // Only the apron's middle block is checked here, not the full 3x3.
        return isApron(level, middle) && columnAt(level, middle) ? middle : horn;
    }

    /** The horn standing over this apron middle, if the column and horn are there. */
    @Nullable
    public static BlockPos hornOver(BlockGetter level, BlockPos footing) {
        // As in footingOf, only the middle apron block is tested.
        if (!isApron(level, footing) || !columnAt(level, footing)) return null;
        BlockPos horn = hornAbove(footing);
        return level.getBlockState(horn).getBlock() instanceof DragonHornBlock ? horn : null;
    }

    /** The apron middle of the complete monument this block belongs to, or null. */
    @Nullable
    public static BlockPos footingFor(BlockGetter level, BlockPos pos) {
        BlockPos horn = hornFor(level, pos);
        return horn == null ? null : horn.below(HORN_RISE);
    }

    /** Apron, column and horn all in place. */
    public static boolean complete(BlockGetter level, BlockPos middle) {
        return apronAt(level, middle) && columnAt(level, middle)
                && level.getBlockState(hornAbove(middle)).getBlock() instanceof DragonHornBlock;
    }

    /** The 3x3 apron of platform blocks centred here. */
    private static boolean apronAt(BlockGetter level, BlockPos middle) {
        for (int dx = -APRON_REACH; dx <= APRON_REACH; dx++)
            for (int dz = -APRON_REACH; dz <= APRON_REACH; dz++)
                if (!(level.getBlockState(middle.offset(dx, 0, dz)).getBlock() instanceof PlatformBlock)) return false;
        return true;
    }

    /** The column of pillar blocks above the middle. */
    private static boolean columnAt(BlockGetter level, BlockPos middle) {
        for (int course = 1; course <= PILLAR_HEIGHT; course++)
            if (!isPillar(level, middle.above(course))) return false;
        return true;
    }

    private static boolean isPillar(BlockGetter level, BlockPos pos) {
        return level.getBlockState(pos).getBlock() instanceof PillarBlock;
    }

    private static boolean isApron(BlockGetter level, BlockPos pos) {
        return level.getBlockState(pos).getBlock() instanceof PlatformBlock;
    }

    // --- Interaction ---

    /** Whether the player is within reach of the horn or, for a complete monument, of its column. */
    public static boolean withinReach(Player player, BlockPos horn, double reachSq) {
        // Clamps the player's feet height onto the vertical line through block centres from the
        // apron middle to the horn, then measures squared distance to that point.
        double x = horn.getX() + 0.5, z = horn.getZ() + 0.5, top = horn.getY() + 0.5;
        // For an incomplete monument the line shrinks to the horn's centre. With the horn at y=71
        // and a complete monument, a player at y=60 is measured from y=64.5.
        double bottom = complete(player.level(), horn.below(HORN_RISE)) ? horn.getY() - HORN_RISE + 0.5 : top;
        double y = Math.max(bottom, Math.min(top, player.getY()));
        double dx = player.getX() - x, dy = player.getY() - y, dz = player.getZ() - z;
        return dx * dx + dy * dy + dz * dz <= reachSq;
    }

    /** Using any block of a complete monument opens its horn, unless the held item passes through. */
    public static InteractionResult use(Level level, BlockPos pos, Player player, InteractionHand hand) {
        // PASS lets the held item's own use go ahead instead of the menu.
        if (RaceTools.passesThrough(player.getItemInHand(hand))) return InteractionResult.PASS;
        BlockPos horn = hornFor(level, pos);
        return horn == null ? InteractionResult.PASS : open(level, horn, player);
    }

    /** Open the horn block entity's menu. */
    public static InteractionResult open(Level level, BlockPos horn, Player player) {
        // With no horn entity here, PASS lets other handling proceed.
        if (!(level.getBlockEntity(horn) instanceof DragonHornBlockEntity entity)) return InteractionResult.PASS;
        // The client only reports success; the server plays the sound and opens the menu.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        RaceSounds.panel(level, horn);
        ((ServerPlayer) player).openMenu(entity, buf -> DragonHornMenu.writeOpenData(buf, entity, player.getUUID()));
        return InteractionResult.CONSUME;
    }

}
