/*
 * Runs only in client-side animation: placement points FACING at the clicked face, and each
 * animateTick call spawns steam particles just outside that face, sometimes as a rare burst with a
 * sound.
 */
package net.lorrotix.berksheeplesson.block;

import net.lorrotix.berksheeplesson.weather.WeatherParticles;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.Vec3;

/**
 * Decorative steam vent.
 *
 * Faint steam drifts from the front face most of the time; now and then a gust blows a heavy
 * puff of steam with a hiss.
 */
public class SteamVentBlock extends Block {

    public static final DirectionProperty FACING = DirectionalBlock.FACING;

    public SteamVentBlock(BlockBehaviour.Properties props) {
        super(props);
        // Defaults to UP so the vent blows upward when no placement context sets FACING.
        this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.UP));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The clicked face is the side of the supporting block that was hit, so the vent blows
        // away from the surface it sits on.
        return this.defaultBlockState().setValue(FACING, ctx.getClickedFace());
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        Direction face = state.getValue(FACING);
        Vec3 dir = Vec3.atLowerCornerOf(face.getNormal());            // vent direction
        // Half a block reaches the face; the extra 0.05 puts particles just beyond it so they are
        // not hidden inside the block.
        Vec3 origin = Vec3.atCenterOf(pos).add(dir.scale(0.55));      // the grille, not the core

        boolean burst = random.nextInt(60) == 0;                      // rare heavy gust
        // Per call, a burst has a 1-in-60 chance and gives 10 puffs; otherwise one puff spawns
        // with chance 0.6, or none.
        int puffs = burst ? 10 : (random.nextFloat() < 0.6f ? 1 : 0); // light near-constant drift
        // Speed along the vent normal: 0.22 in a burst, 0.08 in the drift.
        double spread = burst ? 0.22 : 0.08;

        for (int i = 0; i < puffs; i++) {
            // Each puff starts within ±0.2 of the origin on every axis, with ±0.015 sideways
            // jitter in x and z.
            level.addParticle(WeatherParticles.STEAM.get(),
                    origin.x + (random.nextDouble() - 0.5) * 0.4,
                    origin.y + (random.nextDouble() - 0.5) * 0.4,
                    origin.z + (random.nextDouble() - 0.5) * 0.4,
                    dir.x * spread + (random.nextDouble() - 0.5) * 0.03,
                    dir.y * spread + 0.02,                            // steam always rises a touch
                    dir.z * spread + (random.nextDouble() - 0.5) * 0.03);
        }

        if (burst) {
            // Plays only for this client, at volume 0.35 and pitch 0.5 to 0.7.
            level.playLocalSound(origin.x, origin.y, origin.z, SoundEvents.FIRE_EXTINGUISH,
                    SoundSource.BLOCKS, 0.35f, 0.5f + random.nextFloat() * 0.2f, false);
        }
    }
}
