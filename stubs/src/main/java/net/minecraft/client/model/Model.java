// Stand-in for net.minecraft.client.model.Model (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.model;

public class Model {
}
