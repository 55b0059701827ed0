// Stand-in for net.minecraft.client.model.HumanoidModel (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.model;

public class HumanoidModel {
    public static class ArmPose {
    }
}
