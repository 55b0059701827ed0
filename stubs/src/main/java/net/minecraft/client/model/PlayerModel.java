// Stand-in for net.minecraft.client.model.PlayerModel (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.model;

public class PlayerModel<T> {
}
