package net.lorrotix.berksheeplesson.block.entity;

import net.lorrotix.berksheeplesson.race.BannerDesign;
import net.lorrotix.berksheeplesson.race.TeamPattern;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Carries one sheep, with a timed seal and a registered side and banner design.
 */
public class SheepBucketBlockEntity extends SheepHolderBlockEntity {

    /** Height of the bucket floor the sheep sits on. */
    private static final double FLOOR = 1f / 16f;
    /**
     * Reaches FLOOR past the block on both x sides, and 0.625 high.
     */
    private static final AABB RENDER_BOX = new AABB(-FLOOR, 0.0, 0.0, 1.0 + FLOOR, 0.625, 1.0);

    public SheepBucketBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SHEEP_BUCKET.get(), pos, state);
    }

    /** The registered side; {@code NONE} until registered. */
    private TeamPattern team = TeamPattern.NONE;
    private BannerDesign design = BannerDesign.NONE;

    /** Game time the seal lasts until; {@code 0} means it isn't sealed. */
    private long sealedUntil;

    /** Seals the bucket for {@code ticks} from now. */
    public void sealFor(long ticks) {
        // With no level or a non-positive length, any current seal is left as it is.
        if (level == null || ticks <= 0) {
            return;
        }
        // At game time 1000, sealFor(100) seals until 1100.
        this.sealedUntil = level.getGameTime() + ticks;
    }

    /** Ends any seal in progress. */
    public void unseal() {
        this.sealedUntil = 0;
    }

    /** Whether the seal is still in force. */
    public boolean sealed() {
        // Never sealed without a level. sealedUntil of 0 stays below any game time of 0 or more.
        return level != null && level.getGameTime() < sealedUntil;
    }

    /** Whole seconds of seal left, rounded up, and never less than one. */
    public int sealSeconds() {
        if (level == null) {
            return 0;
        }
        // With 21 ticks left, (21 + 19) / 20 gives 2. With 20 left it gives 1. At or past expiry
        // it still reports 1.
        return (int) Math.max(1L, (sealedUntil - level.getGameTime() + 19L) / 20L);
    }

    public TeamPattern team() {
        return team;
    }

    public BannerDesign design() {
        return design;
    }

    /** Whether a side has been registered on this bucket. */
    public boolean registered() {
        return !team.isEmpty();
    }

    /** Registers {@code side} and its banner design on the bucket; an empty side clears the design. */
    public void register(TeamPattern side, BannerDesign flag) {
        this.team = side;
        // A design only stays while a side is set.
        this.design = side.isEmpty() ? BannerDesign.NONE : flag;
        markChangedAndSync();
    }

    @Override
    protected Vec3 seatPos() {
        return Vec3.atLowerCornerOf(getBlockPos()).add(0.5, FLOOR, 0.5);
    }

    @Override
    protected float seatYaw() {
        return 0f;
    }

    public AABB getRenderBoundingBox() {
        return RENDER_BOX.move(getBlockPos());
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Stores the held sheep, which the base class does not write for itself.
        saveHolder(tag);
        team.save(tag, "BaseTeam");
        design.save(tag, "BaseFlag");
        tag.putLong("SealedUntil", sealedUntil);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Restores the held sheep written by saveHolder.
        loadHolder(tag);
        team = TeamPattern.load(tag, "BaseTeam");
        design = BannerDesign.load(tag, "BaseFlag");
        sealedUntil = tag.getLong("SealedUntil");
    }
}
