package net.lorrotix.berksheeplesson.race.client;

import java.util.List;

import net.lorrotix.berksheeplesson.race.Ghosts;
import net.lorrotix.berksheeplesson.race.menu.BracketBoardMenu;
import net.lorrotix.berksheeplesson.race.menu.DragonHornMenu;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

/**
 * Receives the races' menu sync records from the server and hands them to whatever menu the local
 * player has open - the dragon horn or the bracket board.
 *
 * <p>The record is only applied if the open menu is at the record's {@code pos()}.
 */
public class ClientMenus {

    private ClientMenus() {
    }

    /** The horn pushed its perms, bracket, prize, banners and ghosts. */
    public static void acceptHorn(BlockPos pos, DragonHornMenu.Perms perms, DragonHornMenu.BracketView bracket,
            DragonHornMenu.PrizeInfo prize, List<DragonHornMenu.BannerView> banners, Ghosts.Info ghosts) {
        var mc = Minecraft.getInstance();

        // Horns are told apart by block position, so matching pos() keeps one horn's record out of
        // another horn's menu.
        if (mc.player == null || !(mc.player.containerMenu instanceof DragonHornMenu menu) || !menu.pos().equals(pos)) {
            // The horn closed, or a different one is open - a stale refresh is dropped.
            return;
        }

        // The menu is refreshed before the screen is told, so the screen reads the new values; a
        // menu open without this screen still gets them.
        menu.refresh(perms, bracket, prize, banners, ghosts);

        if (mc.screen instanceof DragonHornScreen screen) {
            screen.refreshed();
        }
    }

    /** The bracket board pushed its view and the prize. */
    public static void acceptBoard(BlockPos pos, BracketBoardMenu.View view, DragonHornMenu.PrizeInfo prize) {
        var mc = Minecraft.getInstance();

        // A closed board, or a board at another position, drops the record just as the horn does.
        if (mc.player == null || !(mc.player.containerMenu instanceof BracketBoardMenu menu) || !menu.pos().equals(pos)) {
            return;
        }

        menu.refresh(view, prize);

        if (mc.screen instanceof BracketBoardScreen screen) {
            screen.refreshed();
        }
    }
}
