// Stand-in for Minecraft's LightningBolt (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    private int life = 2;
    private boolean visualOnly;
    @Nullable private ServerPlayer cause;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) { }
    public void setVisualOnly(boolean visualOnly) { this.visualOnly = visualOnly; }
    @Nullable public ServerPlayer getCause() { return cause; }
    @Override
    public void tick() {
        super.tick();
        // Unlike Minecraft's bolt, this one sets no fire, plays no thunder and has no extra
        // flashes: it strikes on its first tick and is discarded on the third.
        if (life == 2 && !visualOnly && level() instanceof ServerLevel server) {
            for (Entity e : server.getEntities(this, getBoundingBox().inflate(3.0, 3.0, 3.0), Entity::isAlive)) e.thunderHit(server, this);
        }
        if (--life < 0) discard();
    }
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) { }
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) { }
}
