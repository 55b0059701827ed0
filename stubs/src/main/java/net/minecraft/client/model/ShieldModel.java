// Stand-in for net.minecraft.client.model.ShieldModel (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.model;

public class ShieldModel {
}
