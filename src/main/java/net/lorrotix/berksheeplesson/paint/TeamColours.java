package net.lorrotix.berksheeplesson.paint;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.lorrotix.berksheeplesson.race.RaceRoster;
import net.lorrotix.berksheeplesson.race.Races;
import net.lorrotix.berksheeplesson.race.TeamPattern;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Walks a whole team at once: every shield and worn breastplate of the
 * painter's online team members is stamped with a banner.
 */
public final class TeamColours {

    private TeamColours() {}

    /**
     * The region of the banner texture that is copied, as fractions of the
     * texture. Stamping just this keeps the banner large rather than
     * stretched over the whole texture.
     */
    private static final float[] BANNER_FRONT = {1f / 64, 1f / 64, 21f / 64, 41f / 64};
    /** The face of the shield texture the banner is stamped onto. */
    private static final float[] SHIELD_FRONT = {1f / 64, 1f / 64, 13f / 64, 23f / 64};
    /** The face of the breastplate texture the banner is stamped onto. */
    private static final float[] CHEST_FRONT = {20f / 64, 40f / 64, 28f / 64, 1f};

    /**
     * Paints the painter's team with {@code banner}.
     *
     * @return a message naming how many pieces were done, or one saying why not
     */
    public static Component apply(ServerPlayer painter, PaintGrid banner) {
        ServerLevel level = painter.serverLevel();
        TeamPattern team = Races.teamOf(level, painter.getUUID());
        RaceRoster roster = RaceRoster.get(level);
        // Fall back to the race roster when the race itself names no team for the painter.
        if (team.isEmpty()) team = roster.teamOf(painter.getUUID());
        if (team.isEmpty()) {
            return Component.translatable("message.berksheepmod.paint.no_team");
        }

        // With no home horn there is no roster team to walk, so only the painter is painted.
        BlockPos horn = roster.homeOf(painter.getUUID());
        List<ServerPlayer> players = new ArrayList<>();
        List<UUID> ids = horn != null ? roster.team(horn, team) : List.of(painter.getUUID());
        for (UUID id : ids) {
            // Offline members come back null and are skipped, so only online members are painted.
            ServerPlayer member = level.getServer().getPlayerList().getPlayer(id);
            if (member != null) players.add(member);
        }
        // Added last when missing, so the painter is painted even without a horn or roster entry.
        if (!players.contains(painter)) players.add(painter); // a team of one must still work

        int shields = 0;
        int chests = 0;
        for (ServerPlayer member : players) {
            Inventory inv = member.getInventory();
            for (int i = 0; i < inv.getContainerSize(); i++) {
                ItemStack held = inv.getItem(i);
                // Shields are stamped in any slot, whether in the pack, hotbar or offhand.
                if (SurfacePaint.isShield(held)) {
                    inv.setItem(i, stamped(held, SHIELD_FRONT, 64, 64, banner));
                    shields++;
                } else if (SurfacePaint.isArmour(held, EquipmentSlot.CHEST)
                        && i == inv.items.size() + EquipmentSlot.CHEST.getIndex()) {
                    inv.setItem(i, stamped(held, CHEST_FRONT, 64, 32, banner));
                    chests++;
                }
            }
            // The sound plays once for each member, even if none of their items was stamped.
            member.level().playSound(null, member.blockPosition(),
                    SoundEvents.DYE_USE,
                    SoundSource.PLAYERS, 1f, 1f);
        }

        // The member count includes the painter and counts everyone reached, whether or not they
        // held anything.
        return Component.translatable("message.berksheepmod.paint.team_colours",
                team.display(), players.size(), shields, chests);
    }

    /** {@code stack} with the banner laid over its front face. */
    private static ItemStack stamped(ItemStack stack, float[] face, int width, int height,
                                     PaintGrid banner) {
        // Work on a copy so the stack still in the inventory is replaced rather than changed in
        // place.
        ItemStack out = stack.copy();
        PaintGrid grid = SurfacePaint.read(SurfacePaint.paintTag(out));
        // Unpainted items start from a blank grid: 64×64 for shields, 64×32 for breastplates.
        if (grid == null) grid = new PaintGrid(width, height);
        else grid = grid.copy();

        // The face is scaled by the grid's own size, so paint already stored at another resolution
        // still lines up. Shield on 64×64: x 1..13, y 1..23, which is a 12×22 face.
        int x0 = Math.round(face[0] * grid.width());
        int y0 = Math.round(face[1] * grid.height());
        int x1 = Math.round(face[2] * grid.width());
        int y1 = Math.round(face[3] * grid.height());

        // Fit the banner into the face without squashing it, centred on the
        // face in both directions.
        float facesH = x1 - x0;
        float facesV = y1 - y0;
        // The banner region is 20 wide by 40 high, so the aspect is 0.5.
        float bannerAspect = ((BANNER_FRONT[2] - BANNER_FRONT[0]) * 64)
                / ((BANNER_FRONT[3] - BANNER_FRONT[1]) * 64);
        // For the shield face, drawW = min(12, 22 × 0.5) = 11 and drawH = 22, so left = 1.5 and
        // the banner is centred. For the chest face (8×12 at 20,20), drawW = 6 and leaves a column
        // on each side.
        float drawW = Math.min(facesH, facesV * bannerAspect);
        float drawH = drawW / bannerAspect;
        float left = x0 + (facesH - drawW) / 2f;
        float top = y0 + (facesV - drawH) / 2f;

        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                // Work out where in the banner this pixel of the item falls...
                float s = (x + 0.5f - left) / drawW;
                float t = (y + 0.5f - top) / drawH;
                // Pixels outside the drawn rectangle keep their old paint. This covers the side or
                // top bars left by the fit.
                if (s < 0f || s >= 1f || t < 0f || t >= 1f) continue;

                // ...then which part of the banner's texture holds it.
                float u = BANNER_FRONT[0] + s * (BANNER_FRONT[2] - BANNER_FRONT[0]);
                // s and t (0..1 across the drawn area) become texture fractions inside
                // BANNER_FRONT.
                float v = BANNER_FRONT[1] + t * (BANNER_FRONT[3] - BANNER_FRONT[1]);
                int colour = banner.at(banner.cellAt(u, v));
                // A transparent corner leaves the paint that is already there.
                if (colour >>> 24 != 0) grid.set(y * grid.width() + x, colour);
            }
        }
        SurfacePaint.write(out, grid);
        return out;
    }
}
