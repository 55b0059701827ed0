// Stand-in for Minecraft's TerrainParticle (1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.particle;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

/** A particle textured as a block: its sprite is the block model's particle icon. */
public class TerrainParticle extends TextureSheetParticle {
    private final BlockPos pos;

    public TerrainParticle(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed,
            double zSpeed, BlockState state, BlockPos pos) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed);
        this.pos = pos;
        setSprite(Minecraft.getInstance().getBlockRenderer().getBlockModel(state).getParticleIcon(ModelData.EMPTY));
        gravity = 1.0F;
        rCol = 0.6F;
        gCol = 0.6F;
        bCol = 0.6F;
        quadSize /= 2.0F;
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.TERRAIN_SHEET;
    }
}
