// Stand-in for Minecraft's ClipContext (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    private final CollisionContext collisionContext;

    /**
     * The entity is dropped and an empty collision context is always used; the game builds one
     * from a non-null entity.
     */
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) { this(from, to, block, fluid, CollisionContext.empty()); }
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, CollisionContext context) {
        this.from = from; this.to = to; this.block = block; this.fluid = fluid; this.collisionContext = context;
    }

    public Vec3 getFrom() { return from; }
    public Vec3 getTo() { return to; }
    public Fluid getFluid() { return fluid; }
    public VoxelShape getBlockShape(BlockState state, BlockGetter level, BlockPos pos) { return block.get(state, level, pos, collisionContext); }

    public enum Block {
        COLLIDER, OUTLINE, VISUAL;

        public VoxelShape get(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
            // VISUAL takes the collision shape here; the game takes the visual shape.
            return this == OUTLINE ? state.getShape(level, pos, ctx) : state.getCollisionShape(level, pos, ctx);
        }
    }

    public enum Fluid {
        NONE, SOURCE_ONLY, ANY, WATER;

        public boolean canPick(FluidState state) {
            return switch (this) {
                case NONE -> false;
                case SOURCE_ONLY -> state.isSource();
                case ANY -> !state.isEmpty();
                case WATER -> state.getType().isSame(net.minecraft.world.level.material.Fluids.WATER);
            };
        }
    }
}
