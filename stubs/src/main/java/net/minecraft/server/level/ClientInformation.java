// Stand-in for Minecraft's ClientInformation (1.21.1 API): only what berksheepmod calls.
package net.minecraft.server.level;

import net.minecraft.world.entity.HumanoidArm;

public record ClientInformation(String language, int viewDistance, HumanoidArm mainHand, boolean textFilteringEnabled, boolean allowsListing) {
    public static ClientInformation createDefault() { return new ClientInformation("en_us", 2, HumanoidArm.RIGHT, false, false); }
}
