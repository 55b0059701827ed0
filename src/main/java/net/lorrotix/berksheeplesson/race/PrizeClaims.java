package net.lorrotix.berksheeplesson.race;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Which players may take from a prize pot once its winners are declared. One entry per pot.
 */
public class PrizeClaims extends SavedData {

    /**
     * Key the saved data is stored under. Changing it leaves existing claims behind under the old
     * key.
     */
    private static final String NAME = "berksheepmod_prizes";

    /**
     * How long after the winners were declared, in ticks, until anyone may take from the pot: ten
     * minutes.
     */
    public static final long OPEN_AFTER_TICKS = 12000;

    /**
     * @param team     the winning team.
     * @param members  who may take from the pot.
     * @param decided  the game time they were declared, for the opening above.
     */
    public record Claim(TeamPattern team, Set<UUID> members, long decided) { }

    private final Map<BlockPos, Claim> claims = new HashMap<>();

    public static PrizeClaims get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(new SavedData.Factory<>(PrizeClaims::new, (tag, reg) -> load(tag), null), NAME);
    }

    /** Records the winners of a pot. */
    public static void award(ServerLevel level, BlockPos pot, TeamPattern team, Set<UUID> winners) {
        var claims = get(level);
        // Winners are copied into a new set, so later changes to the caller's set do not touch the
        // claim. A new award replaces any earlier claim and restarts the wait.
        claims.claims.put(pot.immutable(), new Claim(team, new LinkedHashSet<>(winners), level.getGameTime()));
        claims.setDirty();
    }

    /** Drops the claim on a pot. */
    public static void reset(ServerLevel level, BlockPos pot) {
        var claims = get(level);
        if (claims.claims.remove(pot.immutable()) != null) claims.setDirty();
    }

    /** Forgets a pot; the same as {@link #reset}. */
    public static void forget(ServerLevel level, BlockPos pot) {
        reset(level, pot);
    }

    @Nullable
    public Claim claimAt(BlockPos pot) {
        return claims.get(pot);
    }

    public boolean awarded(BlockPos pot) {
        return claims.containsKey(pot);
    }

    /** Whether the waiting time has passed, so that anyone may take from the pot. */
    public boolean openToAll(ServerLevel level, BlockPos pot) {
        var claim = claims.get(pot);
        // Open from decided + 12000 inclusive. Decided at 5000 means the pot opens at game time
        // 17000.
        return claim != null && level.getGameTime() >= claim.decided() + OPEN_AFTER_TICKS;
    }

    /** How many seconds until the pot opens to everyone. Zero once it does. */
    public long secondsUntilOpen(ServerLevel level, BlockPos pot) {
        var claim = claims.get(pot);
        if (claim == null) return 0;
        long left = claim.decided() + OPEN_AFTER_TICKS - level.getGameTime();
        // Truncated to whole seconds. With 19 ticks left this reports 0, while openToAll is still
        // false.
        return left <= 0 ? 0 : left / 20;
    }

    /** Whether {@code taker} may take from this pot. */
    public boolean mayTake(ServerLevel level, BlockPos pot, UUID taker) {
        var claim = claims.get(pot);
        if (claim == null) return false;
        // With no claim, nobody may take, even after the wait. Members may always take.
        return claim.members().contains(taker) || openToAll(level, pot);
    }

    public static PrizeClaims load(CompoundTag tag) {
        var claims = new PrizeClaims();
        var list = tag.getList("Claims", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            var entry = list.getCompound(i);
            var members = new LinkedHashSet<UUID>();
            var ids = entry.getList("Members", Tag.TAG_INT_ARRAY);
            // Members are saved as int-array tags, and a LinkedHashSet keeps them in their saved
            // order.
            for (int m = 0; m < ids.size(); m++) members.add(NbtUtils.loadUUID(ids.get(m)));
            claims.claims.put(BlockPos.of(entry.getLong("Pot")), new Claim(
                    TeamPattern.load(entry, "Team"),
                    members,
                    entry.getLong("Decided")));
        }
        return claims;
    }

    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        var list = new ListTag();
        claims.forEach((pot, claim) -> {
            var entry = new CompoundTag();
            entry.putLong("Pot", pot.asLong());
            entry.putLong("Decided", claim.decided());
            claim.team().save(entry, "Team");
            var ids = new ListTag();
            claim.members().forEach(m -> ids.add(NbtUtils.createUUID(m)));
            entry.put("Members", ids);
            list.add(entry);
        });
        tag.put("Claims", list);
        return tag;
    }
}
