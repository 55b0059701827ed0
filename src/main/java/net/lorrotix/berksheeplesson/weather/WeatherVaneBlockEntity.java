package net.lorrotix.berksheeplesson.weather;

import net.lorrotix.berksheeplesson.block.entity.ModBlockEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The weather vane's wind gauge. Once a second it reads the wind above it and gives
 * comparators one signal level per five knots, up to 15.
 */
public class WeatherVaneBlockEntity extends BlockEntity {
    private int signal;

    /** The angle the vane is shown at; NaN until set. */
    public float shownAngle = Float.NaN;
    /** The game time {@link #shownAngle} was last updated. */
    public long shownAt;

    public WeatherVaneBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.WEATHER_VANE.get(), pos, state);
    }

    public int signal() {
        return signal;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, WeatherVaneBlockEntity vane) {
        // The reading runs once a second, on game times that are a multiple of 20.
        if (level.getGameTime() % 20L != 0) return;
        Vec3 wind = Wind.at(level, pos.getX() + 0.5, pos.getY() + 1.5, pos.getZ() + 0.5);
        // One signal level per five knots, rounded and capped: 37 kn gives 7, and 80 kn gives 16,
        // capped to 15.
        int now = Mth.clamp((int) Math.round(Wind.knots(wind) / 5.0), 0, 15);
        // Neighbours are told only when the level changes, so a steady wind causes no block
        // updates.
        if (now != vane.signal) {
            vane.signal = now;
            level.updateNeighbourForOutputSignal(pos, state.getBlock());
        }
    }
}
