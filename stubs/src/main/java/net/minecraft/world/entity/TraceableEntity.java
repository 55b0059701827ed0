// Stand-in for Minecraft's TraceableEntity (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

public interface TraceableEntity {
    @Nullable Entity getOwner();
}
