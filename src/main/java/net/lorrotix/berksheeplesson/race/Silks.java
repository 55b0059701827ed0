package net.lorrotix.berksheeplesson.race;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.Item.ModItems;
import net.lorrotix.berksheeplesson.carry.CarryConfig;
import net.lorrotix.berksheeplesson.util.Stacks;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;

/**
 * Racing silks worn by a mob: its team colours, the player who dressed it and the silks item itself, kept in the
 * entity's persistent data under {@link #KEY}.
 */
public final class Silks {
	public static final String KEY = "berksheepmod_silks";

	private Silks() {
	}

	public static boolean wearing(Entity mob) {
		return mob.getPersistentData().contains(KEY);
	}

	public static TeamPattern colours(Entity mob) {
		return TeamPattern.load(mob.getPersistentData().getCompound(KEY), "Team");
	}

	/** The player who dressed it, or {@code null}. */
	@Nullable
	public static UUID owner(Entity mob) {
		CompoundTag tag = mob.getPersistentData().getCompound(KEY);
		return tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
	}

	/**
	 * Whether the player may dress this entity: a living, non-player mob that, if it has an owner, is owned by the
	 * player, and otherwise has a mount configured in {@link CarryConfig}.
	 */
	public static boolean mayDress(Player player, Entity mob) {
		return mob instanceof Mob mount
				&& mount.isAlive()
				&& !(mob instanceof Player)
				// An owned mob may only be dressed by its owner.
				&& (mount instanceof OwnableEntity owned && owned.getOwnerUUID() != null
						? player.getUUID().equals(owned.getOwnerUUID())
						: CarryConfig.mount(EntityType.getKey(mount.getType())) != null);
	}

	/** Dress the mob in one of the given silks. */
	public static void dress(Entity mob, Player by, ItemStack silks) {
		CompoundTag tag = new CompoundTag();
		RacingSilksItem.coloursOf(silks).save(tag, "Team");
		tag.putUUID("Owner", by.getUUID());
		// The item itself is kept so that undressing returns the same silks.
		tag.put("Item", Stacks.write(silks.copyWithCount(1)));
		mob.getPersistentData().put(KEY, tag);
	}

	/**
	 * Take the silks off and return them: the stored item, or plain racing silks if none was stored. Empty if the
	 * mob was not wearing any.
	 */
	public static ItemStack undress(Entity mob) {
		if (!wearing(mob)) {
			return ItemStack.EMPTY;
		}
		CompoundTag tag = mob.getPersistentData().getCompound(KEY);
		mob.getPersistentData().remove(KEY);
		ItemStack silks = Stacks.read(tag.getCompound("Item"));
		return silks.isEmpty() ? new ItemStack(ModItems.RACING_SILKS.get()) : silks;
	}

	/**
	 * The team a wearer races under at this horn: only when the horn is its owner's home and the owner is not an
	 * outcast. The silks' own colours win; undyed silks take the owner's team at the horn.
	 */
	@Nullable
	public static TeamPattern teamAt(ServerLevel level, Entity mob, BlockPos horn) {
		UUID owner = owner(mob);
		if (owner == null) {
			return null;
		}
		RaceRoster roster = RaceRoster.get(level);
		if (!horn.equals(roster.homeOf(owner)) || roster.role(owner) == Participation.OUTCAST) {
			return null;
		}
		TeamPattern carried = colours(mob);
		return carried.isEmpty() ? roster.teamAt(owner, horn) : carried;
	}

	/** The team of every silked, unridden mob inside the region that races at this horn, by mob UUID. */
	public static Map<UUID, TeamPattern> inside(ServerLevel level, RaceZones.Region zone, BlockPos horn) {
		Map<UUID, TeamPattern> teams = new LinkedHashMap<>();
		for (BoundingBox box : zone.searchBoxes()) {
			AABB area = new AABB(box.minX(), box.minY(), box.minZ(), box.maxX() + 1.0D, box.maxY() + 1.0D, box.maxZ() + 1.0D);
			for (Mob mob : level.getEntitiesOfClass(Mob.class, area, Silks::wearing)) {
				// The search box can reach past the region itself.
				if (!zone.isInside(mob.blockPosition())) {
					continue;
				}
				// A mob ridden by a player is not racing.
				if (mob.getControllingPassenger() instanceof Player) {
					continue;
				}
				TeamPattern team = teamAt(level, mob, horn);
				if (team != null) {
					teams.put(mob.getUUID(), team);
				}
			}
		}
		return teams;
	}
}
