/*
 * A primed TNT entity with an 80-tick fuse that can also go off on contact and can be set to spare
 * blocks. The six-argument constructor sets both flags, tick and explode read them, and save data
 * round-trips them.
 */
package net.lorrotix.berksheeplesson.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.level.Level;

public class LaunchedTnt extends PrimedTnt {
    private static final int FUSE = 80;
    private boolean contact = true;
    private boolean destroys = true;

    public LaunchedTnt(EntityType<? extends LaunchedTnt> type, Level level) {
        super(type, level);
    }

    public LaunchedTnt(Level level, double x, double y, double z) {
        this(level, x, y, z, true, true);
    }

    public LaunchedTnt(Level level, double x, double y, double z, boolean contact, boolean destroys) {
        this(ModEntities.LAUNCHED_TNT.get(), level);
        this.contact = contact;
        this.destroys = destroys;
        // Setting the previous position to the spawn point stops the first rendered frame from
        // interpolating from the origin.
        this.setPos(x, y, z);
        this.setFuse(FUSE);
        this.xo = x;
        this.yo = y;
        this.zo = z;
    }

    @Override
    public void tick() {
        super.tick();

        // super.tick may already have exploded and discarded the entity when the fuse ran out, and
        // contact blasts are left to the server.
        if (level().isClientSide || !isAlive()) return;

        if (contact && ContactFuse.struck(this)) {
            discard();
            explode();
        }
    }

    @Override
    protected void explode() {
        if (destroys) {
            super.explode();
        } else {
            // ExplosionInteraction.NONE hurts entities but breaks no blocks.
            level().explode(this, getX(), getY(0.0625D), getZ(),
                    4.0F, Level.ExplosionInteraction.NONE);
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Contact", contact);
        tag.putBoolean("Destroys", destroys);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing key reads as true, which matches the constructor defaults.
        this.contact = !tag.contains("Contact") || tag.getBoolean("Contact");
        this.destroys = !tag.contains("Destroys") || tag.getBoolean("Destroys");
    }
}
