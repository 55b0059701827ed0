package net.lorrotix.berksheeplesson;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

/** The one start every test shares: the mod on the stand-in loader (client dist, with its integrated server). */
public final class ModFixture {
    private static StandInLoader loader;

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
