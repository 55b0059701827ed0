// Stand-in for Minecraft's FishingHook (1.21.1 API): a plain bobber that bites after a while in water and rolls the fishing loot table.
package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

/**
 * Cast from a rod, it flies and falls until it lands in water. There a fish bites after 5 to 30 seconds (less with
 * lure) and stays on the hook for 1 to 2 seconds; reeling in while it bites rolls minecraft:gameplay/fishing.
 */
public class FishingHook extends Projectile {
    public static final ResourceKey<LootTable> FISHING = ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.withDefaultNamespace("gameplay/fishing"));
    private final int luck;
    private final int lureSpeed;
    private int timeUntilHooked;
    private int nibble;

    public FishingHook(EntityType<? extends FishingHook> type, Level level) {
        super(type, level);
        this.luck = 0;
        this.lureSpeed = 0;
    }

    public FishingHook(Player player, Level level, int luck, int lureSpeed) {
        super(EntityType.FISHING_BOBBER, level);
        this.luck = luck;
        this.lureSpeed = lureSpeed;
        setOwner(player);
        setPos(player.getX(), player.getEyeY(), player.getZ());
        shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, 1.0F, 1.0F);
        player.fishing = this;
    }

    @Override
    protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {}

    @Nullable
    public Player getPlayerOwner() { return getOwner() instanceof Player p ? p : null; }

    @Override
    public void tick() {
        super.tick();
        Player owner = getPlayerOwner();
        if (owner == null || owner.isRemoved() || owner.fishing != this || distanceToSqr(owner) > 1024.0) {
            discard();
            return;
        }
        if (!isInWater()) {
            Vec3 m = getDeltaMovement();
            setPos(getX() + m.x, getY() + m.y, getZ() + m.z);
            setDeltaMovement(m.scale(0.92).add(0.0, -0.03, 0.0));
            return;
        }
        // The bobber sits still, and dips while a fish bites.
        setDeltaMovement(nibble > 0 ? new Vec3(0.0, -0.2, 0.0) : Vec3.ZERO);
        if (nibble > 0) {
            nibble--;
        } else if (timeUntilHooked > 0) {
            if (--timeUntilHooked == 0) nibble = 20 + random.nextInt(21);
        } else {
            timeUntilHooked = Math.max(1, 100 + random.nextInt(501) - lureSpeed * 100);
        }
    }

    /** Reels in: a biting fish comes out as the fishing table's loot, thrown at the player. Returns the rod damage. */
    public int retrieve(ItemStack rod) {
        Player player = getPlayerOwner();
        int damage = 0;
        if (player != null && level() instanceof ServerLevel server && nibble > 0) {
            LootParams params = new LootParams.Builder(server).withParameter(LootContextParams.ORIGIN, position())
                    .withParameter(LootContextParams.TOOL, rod).withParameter(LootContextParams.THIS_ENTITY, this)
                    .withLuck(luck).create(LootContextParamSets.FISHING);
            for (ItemStack stack : server.getServer().reloadableRegistries().getLootTable(FISHING).getRandomItems(params)) {
                ItemEntity item = new ItemEntity(server, getX(), getY(), getZ(), stack);
                double dx = player.getX() - getX(), dy = player.getY() - getY(), dz = player.getZ() - getZ();
                item.setDeltaMovement(dx * 0.1, dy * 0.1 + Math.sqrt(Math.sqrt(dx * dx + dy * dy + dz * dz)) * 0.08, dz * 0.1);
                server.addFreshEntity(item);
            }
            damage = 1;
        }
        discard();
        return damage;
    }

    @Override
    public void remove(RemovalReason reason) {
        Player owner = getPlayerOwner();
        if (owner != null && owner.fishing == this) owner.fishing = null;
        super.remove(reason);
    }
}
