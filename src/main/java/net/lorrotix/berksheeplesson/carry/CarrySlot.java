/*
 * Holds one carry pose and its network form. encode writes the name, three offset doubles, the
 * scale and an arm byte, and decode reads them back in that same order, so the two methods must
 * change together.
 */
package net.lorrotix.berksheeplesson.carry;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * One way a passenger can be carried: its name, offset, scale and
 * optional arm.
 */
public record CarrySlot(String name, Vec3 offset, float scale,
                        @Nullable HumanoidArm arm) {

    /** Fallback for a carrier without slots. */
    public static final CarrySlot DEFAULT =
        new CarrySlot("default", new Vec3(0.0, 1.2, 0.0), 1.0f, null);

    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(name);
        buf.writeDouble(offset.x);
        buf.writeDouble(offset.y);
        buf.writeDouble(offset.z);
        buf.writeFloat(scale);
        // A null arm travels as -1, which decode's negative check turns back into null. Any other
        // arm travels as its ordinal.
        buf.writeByte(arm == null ? -1 : arm.ordinal());
    }

    public static CarrySlot decode(FriendlyByteBuf buf) {
        String name = buf.readUtf();
        Vec3 offset = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        float scale = buf.readFloat();

        byte arm = buf.readByte();
        return new CarrySlot(name, offset, scale,
            arm < 0 ? null : HumanoidArm.values()[arm]);
    }

    /** Lang key: carry_slot.berksheepmod.&lt;name&gt;. */
    public String translationKey() {
        // The name is appended unchanged, so slot "back" gives carry_slot.berksheepmod.back.
        return "carry_slot.berksheepmod." + name;
    }
}
