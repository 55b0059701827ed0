/*
 * Uses a marker file in the world save root to connect two halves: the wand's server-side use
 * toggles the file, and a start-up handler reads it. When the wand creates the marker, it first
 * moves all players out of the mod dimension. When the marker already exists, using the wand
 * deletes it to cancel. At start-up, if the marker exists, the handler deletes the listed chunk
 * folders of that dimension, logs and skips any folder it cannot fully remove, and then deletes
 * the marker. Both halves resolve their paths through the same helpers, so they always agree on
 * which files they mean.
 */
package net.lorrotix.berksheeplesson.worldgen;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Regenerates the mod's dimension on the server's next start.
 *
 * <p>Arm it with the {@code dimension_reset_wand} item (creative + op 2 to use
 * it). That writes a marker file in the world save and sends everyone still in
 * the dimension to the overworld. On the next boot, just before the server
 * starts, this wipes the dimension's chunk data — terrain, entities and POI — so
 * the dimension regenerates clean. The wipe only runs while the marker exists,
 * and the marker is deleted straight after, so it runs one time.
 */
public final class DimensionReset {

    private static final Logger LOG = LoggerFactory.getLogger("berksheepmod");

    /**
     * The marker sits directly under the world root rather than inside the dimension folder, so
     * the wipe itself never deletes it.
     */
    private static final String MARKER = "berksheepmod-reset-dimension";

    /** Chunk-data folders wiped; everything else in the dimension is kept. */
    private static final List<String> WIPED = List.of("region", "entities", "poi");

    private DimensionReset() {}

    /**
     * Both the wand and the start handler call this, so arming and checking always refer to the
     * same file.
     */
    private static Path marker(MinecraftServer server) {
        return server.getWorldPath(LevelResource.ROOT).resolve(MARKER);
    }

    /**
     * Resolves the folder where the server stores the ModDimensions.LEVEL dimension, relative to
     * the same world root the marker uses.
     */
    private static Path dimensionFolder(MinecraftServer server) {
        return DimensionType.getStorageFolder(ModDimensions.LEVEL, server.getWorldPath(LevelResource.ROOT));
    }

    /** Wipes the dimension's chunk data on the next boot when armed. */
    @EventBusSubscriber(modid = "berksheepmod")
    public static final class OnStart {

        private OnStart() {}

        @SubscribeEvent
        public static void onAboutToStart(ServerAboutToStartEvent event) {
            MinecraftServer server = event.getServer();
            Path marker = marker(server);
            // With no marker nothing is armed, so the handler returns without touching any folder.
            if (!Files.exists(marker)) return;

            Path dimFolder = dimensionFolder(server);
            for (String name : WIPED) {
                Path target = dimFolder.resolve(name);
                // A folder that does not exist, for example because the dimension was never
                // generated, is skipped without logging.
                if (!Files.exists(target)) continue;
                try (Stream<Path> walk = Files.walk(target)) {
                    // Reverse path order puts children before their parents, for example a region
                    // file before the region folder, so each directory is already empty when
                    // Files.delete reaches it.
                    walk.sorted(Comparator.reverseOrder())
                            .forEach(p -> {
                                try {
                                    Files.delete(p);
                                } catch (IOException e) {
                                    // The lambda cannot throw a checked IOException, so it is
                                    // wrapped here; the catch below stops work on this folder,
                                    // logs it and moves on to the next name.
                                    throw new RuntimeException(e);
                                }
                            });
                } catch (IOException | RuntimeException e) {
                    LOG.error("[berksheepmod] dimension reset: could not delete {}", target, e);
                }
            }

            // The marker is removed even after a failed deletion, so a partial wipe is not retried
            // on the next boot.
            try {
                Files.deleteIfExists(marker);
            } catch (IOException e) {
                LOG.error("[berksheepmod] dimension reset: could not remove the marker {}", marker, e);
            }
            // The full list is logged whether or not each folder existed or was deleted.
            LOG.info("[berksheepmod] dimension reset: deleted {} under {}; it will generate fresh", WIPED, dimFolder);
        }
    }

    /** Arms or cancels the reset — creative players with op 2 only. */
    public static final class WandItem extends Item {

        public WandItem(Properties properties) {
            super(properties);
        }

        @Override
        public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
            ItemStack held = player.getItemInHand(hand);
            // The client only reports success; all file and teleport work happens on the server
            // call.
            if (level.isClientSide) return InteractionResultHolder.success(held);

            // The player needs both creative mode and permission level 2; failing either shows a
            // red action-bar message and changes nothing.
            if (!player.isCreative() || !player.hasPermissions(2)) {
                player.displayClientMessage(
                        Component.translatable("item.berksheepmod.dimension_reset_wand.creative_only")
                                .withStyle(ChatFormatting.RED),
                        true);
                return InteractionResultHolder.fail(held);
            }

            // This cast holds because client-side calls have already returned.
            MinecraftServer server = ((ServerLevel) level).getServer();
            Path marker = marker(server);
            try {
                // A second use cancels: it deletes the existing marker and moves no players.
                if (Files.exists(marker)) {
                    Files.delete(marker);
                    player.sendSystemMessage(
                            Component.translatable("item.berksheepmod.dimension_reset_wand.cancelled")
                                    .withStyle(ChatFormatting.GREEN));
                } else {
                    // The start handler only checks that the file exists; the text is there for
                    // someone reading the save folder.
                    Files.writeString(marker,
                            "Armed by " + player.getGameProfile().getName()
                                    + ". Delete this file to cancel.\n");
                    // Players are moved only after the marker is written, because an exception
                    // from the write skips straight to the catch.
                    sendEveryoneHome(server);
                    player.sendSystemMessage(
                            Component.translatable("item.berksheepmod.dimension_reset_wand.armed")
                                    .withStyle(ChatFormatting.GOLD));
                }
            } catch (IOException e) {
                LOG.error("[berksheepmod] dimension reset: could not write {}", marker, e);
                player.sendSystemMessage(
                        Component.literal("Could not arm the reset: " + e.getMessage()).withStyle(ChatFormatting.RED));
                return InteractionResultHolder.fail(held);
            }
            // Any IO failure in either branch has already been reported and returned as a failure.
            return InteractionResultHolder.consume(held);
        }

        @Override
        public void appendHoverText(ItemStack stack, Item.TooltipContext tooltipContext, List<Component> lines, TooltipFlag flag) {
            lines.add(Component.translatable("item.berksheepmod.dimension_reset_wand.tooltip")
                    .withStyle(ChatFormatting.GRAY));
        }

        @Override
        public boolean isFoil(ItemStack stack) {
            // The wand always shows the enchanted glint.
            return true;
        }
    }

    /** Sends every player in the dimension to the overworld spawn before the wipe. */
    private static void sendEveryoneHome(MinecraftServer server) {
        ServerLevel dim = server.getLevel(ModDimensions.LEVEL);
        // A null result means the dimension level is not loaded, so there is no one to move.
        if (dim == null) return;
        ServerLevel overworld = server.overworld();
        BlockPos spawn = overworld.getSharedSpawnPos();
        // Takes the top of the spawn column, ignoring leaves, so players land on a surface instead
        // of inside blocks; the added 0.5 centres them on that block.
        BlockPos safe = overworld.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spawn);
        // The list is copied because moving a player to another level removes them from
        // dim.players() during the loop.
        for (ServerPlayer p : List.copyOf(dim.players())) {
            // Dismounting first keeps the player from staying attached to a vehicle inside the
            // dimension.
            p.stopRiding();
            p.teleportTo(overworld, safe.getX() + 0.5, safe.getY(), safe.getZ() + 0.5, p.getYRot(), p.getXRot());
        }
    }
}
