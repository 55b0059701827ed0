// Stand-in for Minecraft's PoiManager (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.ai.village.poi;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

// Plain: points of interest are found by scanning the blocks of the asked-for square.
public class PoiManager {
    private final Map<BlockPos, PoiRecord> records = new HashMap<>();

    public void add(BlockPos pos, Holder<PoiType> type) { records.put(pos.immutable(), new PoiRecord(pos, type)); }
    public void remove(BlockPos pos) { records.remove(pos); }
    public Optional<Holder<PoiType>> getType(BlockPos pos) { return Optional.ofNullable(records.get(pos)).map(PoiRecord::getPoiType); }

    public void ensureLoadedAndValid(LevelReader level, BlockPos center, int radius) {
        records.entrySet().removeIf(e -> Math.abs(e.getKey().getX() - center.getX()) <= radius && Math.abs(e.getKey().getZ() - center.getZ()) <= radius
                && !e.getValue().getPoiType().value().is(level.getBlockState(e.getKey())));
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int x = center.getX() - radius; x <= center.getX() + radius; x++) {
            for (int z = center.getZ() - radius; z <= center.getZ() + radius; z++) {
                for (int y = level.getMinBuildHeight(); y < level.getMaxBuildHeight(); y++) {
                    BlockState state = level.getBlockState(at.set(x, y, z));
                    if (state.isAir()) continue;
                    Optional<Holder<PoiType>> type = typeOf(state);
                    type.ifPresent(t -> add(at.immutable(), t));
                }
            }
        }
    }
    private static Optional<Holder<PoiType>> typeOf(BlockState state) {
        for (PoiType type : BuiltInRegistries.POINT_OF_INTEREST_TYPE) {
            if (type.is(state)) return Optional.of(BuiltInRegistries.POINT_OF_INTEREST_TYPE.wrapAsHolder(type));
        }
        return Optional.empty();
    }
    /**
     * The occupancy argument is ignored here, so occupied and free points both come back, while
     * Minecraft's PoiManager filters by it.
     */
    public Stream<PoiRecord> getInSquare(Predicate<Holder<PoiType>> filter, BlockPos center, int radius, Occupancy occupancy) {
        return records.values().stream()
                .filter(r -> Math.abs(r.getPos().getX() - center.getX()) <= radius && Math.abs(r.getPos().getZ() - center.getZ()) <= radius)
                .filter(r -> filter.test(r.getPoiType()));
    }

    public enum Occupancy { HAS_SPACE, IS_OCCUPIED, ANY }
}
