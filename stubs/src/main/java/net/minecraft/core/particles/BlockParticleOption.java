// Stand-in for Minecraft's BlockParticleOption (1.21.1 API): only what berksheepmod calls.
package net.minecraft.core.particles;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BlockParticleOption implements ParticleOptions {
    private final ParticleType<BlockParticleOption> type;
    private final BlockState state;
    private BlockPos pos;

    public BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) { this.type = type; this.state = state; }

    /** NeoForge's addition: the position the particle's look is taken from. */
    public BlockParticleOption setPos(BlockPos pos) { this.pos = pos; return this; }
    public BlockPos getPos() { return pos; }
    public BlockState getState() { return state; }
    @Override public ParticleType<BlockParticleOption> getType() { return type; }
}
