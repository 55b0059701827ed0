// Stand-in for Minecraft's EntityAttachments (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.phys.Vec3;

public class EntityAttachments {
    private final Map<EntityAttachment, List<Vec3>> attachments;

    EntityAttachments(Map<EntityAttachment, List<Vec3>> attachments) { this.attachments = attachments; }

    public static EntityAttachments createDefault(float width, float height) {
        Map<EntityAttachment, List<Vec3>> map = new EnumMap<>(EntityAttachment.class);
        map.put(EntityAttachment.PASSENGER, List.of(new Vec3(0.0, height, 0.0)));
        map.put(EntityAttachment.VEHICLE, List.of(Vec3.ZERO));
        map.put(EntityAttachment.NAME_TAG, List.of(new Vec3(0.0, height, 0.0)));
        map.put(EntityAttachment.WARDEN_CHEST, List.of(new Vec3(0.0, height / 2.0F, 0.0)));
        return new EntityAttachments(map);
    }

    public EntityAttachments scale(float x, float y, float z) {
        Map<EntityAttachment, List<Vec3>> map = new EnumMap<>(EntityAttachment.class);
        attachments.forEach((k, v) -> map.put(k, v.stream().map(p -> p.multiply(x, y, z)).toList()));
        return new EntityAttachments(map);
    }
    public Vec3 getNullable(EntityAttachment attachment, int index, float yRot) {
        List<Vec3> points = attachments.get(attachment);
        return index >= 0 && index < points.size() ? points.get(index).yRot(-yRot * (float) (Math.PI / 180.0)) : null;
    }
    public Vec3 get(EntityAttachment attachment, int index, float yRot) {
        Vec3 p = getNullable(attachment, index, yRot);
        if (p == null) throw new IllegalStateException("Had no attachment point of type: " + attachment + " for index: " + index);
        return p;
    }
}
