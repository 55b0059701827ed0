// Stand-in for Minecraft's Explosion (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** A sphere of destruction: blocks whose resistance the blast overcomes are broken, then the fire is set. */
public class Explosion {
    private final Level level;
    private final Entity source;
    private final double x, y, z;
    private final float radius;
    private final boolean fire;
    private final BlockInteraction blockInteraction;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, Entity source, double x, double y, double z, float radius, boolean fire, BlockInteraction blockInteraction) {
        this.level = level; this.source = source; this.x = x; this.y = y; this.z = z;
        this.radius = radius; this.fire = fire; this.blockInteraction = blockInteraction;
    }

    public Vec3 center() { return new Vec3(x, y, z); }
    public float radius() { return radius; }
    public Entity getDirectSourceEntity() { return source; }
    public LivingEntity getIndirectSourceEntity() { return source instanceof LivingEntity living ? living : null; }

    /**
     * Collects the blocks the blast breaks (those whose resistance is below the blast left at their distance),
     * then hurts and pushes the entities within twice the radius. Exposure is taken as full: no rays are cast.
     */
    public void explode() {
        int r = (int) Math.ceil(radius);
        BlockPos centre = BlockPos.containing(x, y, z);
        for (int dx = -r; dx <= r; dx++) for (int dy = -r; dy <= r; dy++) for (int dz = -r; dz <= r; dz++) {
            BlockPos at = centre.offset(dx, dy, dz);
            double dist = Math.sqrt(at.distToCenterSqr(x, y, z));
            if (dist > radius) continue;
            BlockState state = level.getBlockState(at);
            if (state.isAir()) continue;
            float left = radius * (0.7F + level.random.nextFloat() * 0.6F) - (float) dist;
            if (left > (state.getBlock().getExplosionResistance() + 0.3F) * 0.3F * 4.0F) toBlow.add(at);
        }
        double reach = radius * 2.0;
        AABB area = new AABB(x - reach - 1, y - reach - 1, z - reach - 1, x + reach + 1, y + reach + 1, z + reach + 1);
        List<Entity> hit = new ArrayList<>(level.getEntities(source, area));
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.level.ExplosionEvent.Detonate(level, this, hit));
        // No entity is skipped here; the game leaves out those whose ignoreExplosion says so.
        for (Entity e : hit) {
            double dist = Math.sqrt(e.distanceToSqr(x, y, z)) / reach;
            // Primed TNT is measured from its eye height here too; the game uses getY for primed
            // TNT.
            Vec3 away = new Vec3(e.getX() - x, e.getEyeY() - y, e.getZ() - z);
            double len = away.length();
            if (dist > 1.0 || len == 0.0) continue;
            double impact = 1.0 - dist;
            e.hurt(level.damageSources().explosion(source, getIndirectSourceEntity()), (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0));
            // The push is not lowered here; the game scales it by the entity's explosion knockback
            // resistance.
            e.setDeltaMovement(e.getDeltaMovement().add(away.scale(impact / len)));
        }
    }

    /** Breaks the collected blocks (if the interaction allows) and lights fires. */
    public void finalizeExplosion(boolean spawnParticles) {
        if (blockInteraction != BlockInteraction.KEEP) {
            for (BlockPos at : toBlow) {
                BlockState state = level.getBlockState(at);
                if (state.isAir()) continue;
                if (state.getBlock().dropFromExplosion(this) && level instanceof net.minecraft.server.level.ServerLevel server
                        && (blockInteraction == BlockInteraction.DESTROY || blockInteraction == BlockInteraction.DESTROY_WITH_DECAY)) {
                    // With decay each drop survives with chance 1/radius (the tables' survives_explosion and explosion_decay).
                    var params = new net.minecraft.world.level.storage.loot.LootParams.Builder(server)
                            .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.ORIGIN, Vec3.atCenterOf(at))
                            .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.TOOL, net.minecraft.world.item.ItemStack.EMPTY);
                    if (blockInteraction == BlockInteraction.DESTROY_WITH_DECAY) params.withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.EXPLOSION_RADIUS, radius);
                    if (level.getBlockEntity(at) != null) params.withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.BLOCK_ENTITY, level.getBlockEntity(at));
                    if (source != null) params.withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.THIS_ENTITY, source);
                    net.minecraft.world.level.block.Block.getDrops(state, params).forEach(s -> net.minecraft.world.level.block.Block.popResource(level, at, s));
                }
                // TRIGGER_BLOCK gets no drops yet still reaches onBlockExploded; in the game it
                // leaves ordinary blocks standing.
                state.getBlock().onBlockExploded(state, level, at, this);
            }
        }
        if (fire) {
            // Always plain fire; the game picks the fire for the block below, so soul soil gets
            // soul fire.
            for (BlockPos at : toBlow)
                if (level.random.nextInt(3) == 0 && level.getBlockState(at).isAir() && level.getBlockState(at.below()).isSolidRender(level, at.below()))
                    level.setBlockAndUpdate(at, Blocks.FIRE.defaultBlockState());
        }
    }

    public enum BlockInteraction { KEEP, DESTROY, DESTROY_WITH_DECAY, TRIGGER_BLOCK }
}
