// Stand-in for Minecraft's EntityDimensions (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public record EntityDimensions(float width, float height, float eyeHeight, EntityAttachments attachments, boolean fixed) {
    public static EntityDimensions scalable(float width, float height) {
        return new EntityDimensions(width, height, height * 0.85F, EntityAttachments.createDefault(width, height), false);
    }
    public static EntityDimensions fixed(float width, float height) {
        return new EntityDimensions(width, height, height * 0.85F, EntityAttachments.createDefault(width, height), true);
    }

    public AABB makeBoundingBox(Vec3 pos) { return makeBoundingBox(pos.x, pos.y, pos.z); }
    public AABB makeBoundingBox(double x, double y, double z) {
        double w = width / 2.0F;
        return new AABB(x - w, y, z - w, x + w, y + height, z + w);
    }
    public EntityDimensions scale(float factor) { return scale(factor, factor); }
    public EntityDimensions scale(float wf, float hf) {
        if (fixed || wf == 1.0F && hf == 1.0F) return this;
        return new EntityDimensions(width * wf, height * hf, eyeHeight * hf, attachments.scale(wf, hf, wf), false);
    }
    public EntityDimensions withEyeHeight(float eyeHeight) { return new EntityDimensions(width, height, eyeHeight, attachments, fixed); }
}
