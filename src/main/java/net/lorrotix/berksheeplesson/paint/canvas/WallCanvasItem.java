package net.lorrotix.berksheeplesson.paint.canvas;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;

/**
 * Right-click a wall with this and the canvas hangs across as much of the wall as is free.
 */
public class WallCanvasItem extends Item {
    public WallCanvasItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Direction facing = context.getClickedFace();
        // Only the four side faces can hold a canvas; a floor or ceiling click fails.
        if (!facing.getAxis().isHorizontal()) {
            return InteractionResult.FAIL;
        }

        BlockPos front = context.getClickedPos().relative(facing);
        Player player = context.getPlayer();
        ItemStack stack = context.getItemInHand();
        // Without a player, as with a use that has no user, the permission check is skipped.
        if (player != null && !player.mayUseItemAt(front, facing, stack)) {
            return InteractionResult.FAIL;
        }

        Level level = context.getLevel();
        // The client only reports success; fitting, storing and spawning happen on the server.
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }

        int[] rect = fit(level, front, facing);
        if (rect == null) {
            if (player != null) {
                player.displayClientMessage(
                        Component.translatable("message.berksheepmod.painting.no_wall"), true);
            }
            return InteractionResult.FAIL;
        }

        // Measured from the painting's own point of view: "right" on a wall facing west is
        // south in the world.
        Direction right = facing.getCounterClockWise();
        // The fit offsets are never positive, so the bottom-left corner is at or left of and below
        // the cell in front; {-2, -1, 4, 3} starts two left and one down.
        BlockPos bottomLeft = front.relative(right, rect[0]).above(rect[1]);
        // The picture is stored before the entity exists, and it is forgotten again if the canvas
        // cannot hang, so a failed placement leaves no stored picture.
        int picture = PaintingStore.create(level.getServer(), rect[2], rect[3]);
        WallPainting painting = new WallPainting(level, bottomLeft, facing, rect[2], rect[3],
                picture, false);

        // Rechecked with the real entity and its bounding box, which also tests block collision.
        if (!painting.survives()) {
            PaintingStore.forget(level.getServer(), picture);
            if (player != null) {
                player.displayClientMessage(
                        Component.translatable("message.berksheepmod.painting.no_wall"), true);
            }
            return InteractionResult.FAIL;
        }

        painting.playPlacementSound();
        level.gameEvent(player, GameEvent.ENTITY_PLACE, painting.position());
        level.addFreshEntity(painting);
        // Creative players keep the item; a use with no player always uses one up.
        if (player == null || !player.getAbilities().instabuild) {
            stack.shrink(1);
        }
        return InteractionResult.CONSUME;
    }

    /**
     * The most blocks the canvas may reach across.
     */
    private static final int NEAR = 20;

    /**
     * The offset and size, as {right, up, wide, high}, of the largest rectangle of free wall
     * that contains the clicked cell, and in case of a tie the squarest. Null when the
     * clicked cell itself is not free.
     *
     * A cell is free when it is inside the build height, set against a wall that can hold
     * it, empty, and not covered by anything hanging. Free cells are counted with prefix
     * sums, so that any window can be counted in four lookups.
     */
    @Nullable
    static int[] fit(Level level, BlockPos front, Direction facing) {
        // With NEAR 20 this is 19, so the scanned grid is 39 by 39, with the clicked cell at index
        // (19, 19).
        int reach = NEAR - 1;
        int size = reach + reach + 1;
        Direction right = facing.getCounterClockWise();
        AABB area = new AABB(front.relative(right, -reach).below(reach))
                .minmax(new AABB(front.relative(right, reach).above(reach)));
        // Hanging entities are fetched once for the whole grid; the extra block catches ones that
        // only stick into edge cells.
        List<Entity> hanging = level.getEntities((Entity) null, area.inflate(1.0),
                entity -> entity instanceof HangingEntity);

        // Prefix sums of the free cells; a cell counts 1 when free, 0 when taken.
        int[][] sum = new int[size + 1][size + 1];
        // along runs to the painting's right, across runs upwards; sum has one extra row and
        // column of zeros so the formula needs no bounds checks.
        for (int along = 0; along < size; along++) {
            for (int across = 0; across < size; across++) {
                BlockPos cell = front.relative(right, along - reach)
                        .above(across - reach);
                int free = open(level, cell, facing, hanging) ? 1 : 0;
                sum[along + 1][across + 1] = sum[along][across + 1]
                        + sum[along + 1][across] - sum[along][across] + free;
            }
        }

        // Counts the free cells in the window [l..r]x[b..t].
        class Window {
            int sum(int l, int r, int b, int t) {
                // Inclusion-exclusion on the prefix sums; both ends are inclusive.
                return sum[r + 1][t + 1] - sum[l][t + 1] - sum[r + 1][b] + sum[l][b];
            }
        }
        Window window = new Window();

        // The clicked cell itself is not free.
        if (window.sum(reach, reach, reach, reach) == 0) {
            return null;
        }

        // Always replaced, since the clicked cell alone is a free 1x1 window.
        int[] best = {0, 0, 1, 1};
        int score = -1;
        // Every window that contains the clicked cell, growing outwards from it; each loop
        // stops as soon as the window is no longer entirely free.
        for (int left = 0; left <= reach; left++) {
            for (int rightEdge = reach; rightEdge < size; rightEdge++) {
                // At most NEAR cells wide.
                if (rightEdge - left >= NEAR) {
                    break;
                }
                // The clicked row must be free across the whole span, or no window with this span
                // can be.
                if (window.sum(left, rightEdge, reach, reach) != rightEdge - left + 1) {
                    continue;
                }
                // Grows downwards and stops at the first row that is not entirely free, keeping
                // the height at most NEAR.
                for (int bottom = reach; bottom >= 0; bottom--) {
                    if (reach - bottom >= NEAR
                            || window.sum(left, rightEdge, bottom, reach)
                            != (rightEdge - left + 1) * (reach - bottom + 1)) {
                        break;
                    }
                    // Grows upwards; a window with a taken cell breaks out, as every taller one
                    // contains it too.
                    for (int top = reach; top < size; top++) {
                        if (top - bottom >= NEAR) {
                            break;
                        }
                        int wide = rightEdge - left + 1;
                        int high = top - bottom + 1;
                        if (window.sum(left, rightEdge, bottom, top) != wide * high) {
                            break;
                        }
                        // The largest area wins; on a tie, the squarer one.
                        int covered = wide * high;
                        int odd = Math.abs(wide - high);
                        if (covered > score || covered == score && odd < Math.abs(
                                best[2] - best[3])) {
                            score = covered;
                            best = new int[]{left - reach, bottom - reach, wide, high};
                        }
                    }
                }
            }
        }
        // The offsets are in blocks relative to front; right and up are at most zero.
        return best;
    }

    /**
     * True when a canvas may hang across this cell: on the wall, empty, and without a
     * hanging thing on it.
     */
    private static boolean open(Level level, BlockPos cell, Direction facing,
                                List<Entity> hanging) {
        // Cells above or below the build limits can never hold part of a canvas.
        if (level.isOutsideBuildHeight(cell)) {
            return false;
        }
        BlockPos wall = cell.relative(facing.getOpposite());
        // Same test as WallPainting.survives, so a fitted rectangle passes it unless something
        // changed in between.
        if (!level.getBlockState(wall).isSolid()
                && !Block.canSupportCenter(level, wall, facing)) {
            return false;
        }
        // Blocks without collision, such as air, still count as free.
        if (!level.getBlockState(cell).getCollisionShape(level, cell).isEmpty()) {
            return false;
        }
        AABB box = new AABB(cell);
        // No other hanging entity may overlap the cell.
        for (Entity entity : hanging) {
            // Shrunk slightly, so an entity only touching a face of the cell does not block it.
            if (entity.getBoundingBox().intersects(box.deflate(0.01))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext tooltipContext,
                                List<Component> lines, TooltipFlag flag) {
        lines.add(Component.translatable("item.berksheepmod.wall_canvas.hint")
                .withStyle(ChatFormatting.GRAY));
    }
}
