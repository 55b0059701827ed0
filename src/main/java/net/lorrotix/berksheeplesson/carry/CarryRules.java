/*
 * Holds the seven carry restriction flags for one entity type, reads them from a JSON profile, and
 * moves them across the network as a buffer. The JSON keys and the buffer use the same field order
 * as the record's components, and decode depends on that order because the buffer carries no
 * names.
 */
package net.lorrotix.berksheeplesson.carry;

import com.google.gson.JsonObject;

import net.minecraft.network.FriendlyByteBuf;

/**
 * What carrying costs the carrier of one entity type; every flag is off
 * unless the profile sets it. This record only holds the flags; hooks
 * elsewhere enforce them.
 */
public record CarryRules(
        boolean noSprint,
        boolean noAttack,
        boolean noItemUse,
        boolean buckOnDamage,
        boolean dropOnLogout,
        boolean stealOnMelee,
        boolean fleeWhenCarrying
) {
    /**
     * All-off default, which fromJson returns when no JSON object is given.
     */
    public static final CarryRules NONE = new CarryRules(
            false, false, false, false, false, false, false);

    public static CarryRules fromJson(JsonObject json) {
        if (json == null) return NONE;
        return new CarryRules(
                flag(json, "no_sprint"),
                flag(json, "no_attack"),
                flag(json, "no_item_use"),
                flag(json, "buck_on_damage"),
                flag(json, "drop_on_logout"),
                flag(json, "steal_on_melee"),
                flag(json, "flee_when_carrying")
        );
    }

    private static boolean flag(JsonObject json, String name) {
        // A missing key yields false rather than failing.
        return json.has(name) && json.get(name).getAsBoolean();
    }

    public void encode(net.minecraft.network.FriendlyByteBuf buf) {
        // Writes exactly seven booleans in component order; decode must read them back in the same
        // order.
        buf.writeBoolean(noSprint);
        buf.writeBoolean(noAttack);
        buf.writeBoolean(noItemUse);
        buf.writeBoolean(buckOnDamage);
        buf.writeBoolean(dropOnLogout);
        buf.writeBoolean(stealOnMelee);
        buf.writeBoolean(fleeWhenCarrying);
    }

    public static CarryRules decode(net.minecraft.network.FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so each read fills the component that encode
        // wrote in that position.
        return new CarryRules(buf.readBoolean(), buf.readBoolean(), buf.readBoolean(),
                buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean());
    }
}
