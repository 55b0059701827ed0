/*
 * Sends anything that enters this invisible, collision-free block to
 * DimensionTravel.throughMistGate on the server, moving the entity's root vehicle so a mount and
 * its riders go together; on the client it spawns occasional particles as its only visible sign.
 */
package net.lorrotix.berksheeplesson.block;

import net.lorrotix.berksheeplesson.worldgen.DimensionTravel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * An invisible, walk-through block that sends whatever enters it to another dimension via
 * {@link DimensionTravel}. Drifting particles show where it is.
 */
public class MistGateBlock extends Block {
    public MistGateBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // An empty collision shape lets entities move into the block's space instead of standing
        // on it.
        return Shapes.empty();
    }

    @Override
    public boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
        return true; // lets skylight through
    }

    @Override
    public void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        // throughMistGate needs a ServerLevel, so calls on the client stop here.
        if (!(level instanceof ServerLevel here)) return;
        Entity traveller = entity.getRootVehicle(); // the whole vehicle stack travels together
        // entityInside runs every tick an entity overlaps the block, so without this check travel
        // would be tried again each tick.
        if (traveller.isOnPortalCooldown()) return;     // skip while on portal cooldown

        DimensionTravel.throughMistGate(traveller, here);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // About one call in three spawns a particle, and one in four of those is an end rod,
        // giving 1/12 end rods and 1/6 clouds per call, each at a random spot inside the block
        // with no velocity.
        if (random.nextInt(3) != 0) return;
        level.addParticle(random.nextInt(4) == 0 ? ParticleTypes.END_ROD
                        : ParticleTypes.CLOUD,
                pos.getX() + random.nextDouble(), pos.getY() + random.nextDouble(), pos.getZ() + random.nextDouble(),
                0, 0, 0);
    }
}
