// Stand-in for net.minecraft.client.model.geom.PartPose (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.model.geom;

public class PartPose {
}
