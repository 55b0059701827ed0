// Stand-in for Minecraft's PathNavigation (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

// Plain: paths are straight lines of block steps; the mob walks them through its MoveControl.
public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    @Nullable protected Path path;
    protected double speedModifier;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    @Nullable
    public Path createPath(BlockPos target, int accuracy) {
        BlockPos from = mob.blockPosition();
        List<Node> nodes = new ArrayList<>();
        // Ignores accuracy and obstacles, so it never returns null; Minecraft's pathfinder routes
        // around blocks and gives null when no route is found.
        int steps = Math.max(1, (int) Math.ceil(Math.sqrt(from.distSqr(target))));
        for (int i = 1; i <= steps; i++) {
            double t = (double) i / steps;
            nodes.add(new Node((int) Math.round(from.getX() + (target.getX() - from.getX()) * t),
                    (int) Math.round(from.getY() + (target.getY() - from.getY()) * t), (int) Math.round(from.getZ() + (target.getZ() - from.getZ()) * t)));
        }
        // The third argument always claims the target is reached, which Minecraft sets only when
        // the path ends there.
        return new Path(nodes, target, true);
    }
    @Nullable
    public Path createPath(Entity entity, int accuracy) { return createPath(entity.blockPosition(), accuracy); }
    public boolean moveTo(double x, double y, double z, double speed) { return moveTo(createPath(BlockPos.containing(x, y, z), 1), speed); }
    public boolean moveTo(Entity entity, double speed) { return moveTo(createPath(entity, 1), speed); }
    public boolean moveTo(@Nullable Path path, double speed) {
        if (path == null) { this.path = null; return false; }
        this.path = path;
        this.speedModifier = speed;
        return true;
    }
    @Nullable public Path getPath() { return path; }
    public void setSpeedModifier(double speed) { speedModifier = speed; }
    public boolean isDone() { return path == null || path.isDone(); }
    public void stop() { path = null; }
    public void tick() {
        if (isDone()) return;
        BlockPos next = path.getNextNodePos();
        Vec3 at = Vec3.atBottomCenterOf(next);
        double dx = at.x - mob.getX(), dz = at.z - mob.getZ();
        if (dx * dx + dz * dz < Math.max(0.25, mob.getBbWidth() * mob.getBbWidth() / 4) && Math.abs(at.y - mob.getY()) < 1.0) {
            path.advance();
            if (isDone()) return;
            at = Vec3.atBottomCenterOf(path.getNextNodePos());
        }
        mob.getMoveControl().setWantedPosition(at.x, at.y, at.z, speedModifier);
    }
}
