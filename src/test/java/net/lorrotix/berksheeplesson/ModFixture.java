package net.lorrotix.berksheeplesson;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.common.EffectCures;

/** The one start every test shares: the mod on the stand-in loader (client dist, with its integrated server). */
public final class ModFixture {
    private static StandInLoader loader;
    private static int spot = 0;

    private ModFixture() {
    }

    public static synchronized StandInLoader loader() {
        if (loader == null) {
            try {
                StandInLoader started = new StandInLoader(Dist.CLIENT, Files.createTempDirectory("berksheepmod"), new PrintStream(OutputStream.nullOutputStream()));
                started.loadMods();
                started.startServer();
                loader = started;
            } catch (Exception e) {
                throw new IllegalStateException("the mod did not start", e);
            }
        }
        return loader;
    }

    /**
     * The client's player, wherever an earlier test left him, standing still on a stone block of his own under the open
     * sky with empty hands, no menu open and no effect milk cures, looking south and {@code pitch} degrees down.
     */
    public static ServerPlayer dev(float pitch) {
        ServerPlayer dev = loader().client().serverPlayer();
        BlockPos at = new BlockPos(-8000 - 40 * spot++, 100, -8000);
        loader().server().overworld().setBlockAndUpdate(at.below(), Blocks.STONE.defaultBlockState());
        dev.closeContainer();
        dev.stopRiding();
        dev.getInventory().clearContent();
        dev.removeEffectsCuredBy(EffectCures.MILK);
        dev.setDeltaMovement(Vec3.ZERO);
        dev.resetFallDistance();
        dev.teleportTo(loader().server().overworld(), at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0.0F, pitch);
        loader().tick(1);
        return dev;
    }

    /** Draws the screen once on the client and returns each label's box: x, y, right, bottom. */
    public static List<int[]> labelBoxes(Screen screen) {
        List<int[]> drawn = new ArrayList<>();
        screen.render(new GuiGraphics(loader().client().minecraft(), null) {
            @Override
            public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
                drawn.add(new int[] {x, y, x + font.width(text), y + font.lineHeight});
                return super.drawString(font, text, x, y, color, shadow);
            }
        }, 0, 0, 0);
        return drawn;
    }

    /** Fails if any two of the label boxes overlap. */
    public static void assertApart(List<int[]> drawn) {
        for (int[] a : drawn)
            for (int[] b : drawn)
                if (a != b && a[2] > b[0] && b[2] > a[0] && a[3] > b[1] && b[3] > a[1])
                    throw new AssertionError("labels at y " + a[1] + " and " + b[1] + " overlap");
    }
}
