package net.lorrotix.berksheeplesson.util;

import net.lorrotix.berksheeplesson.net.ClientAccess;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Item stacks to and from NBT, through the registries of whichever side is running.
 */
public final class Stacks
{
	private Stacks() {}

	/** The running server's registries, or the client's when there is no server. */
	public static RegistryAccess access()
	{
		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		return server != null ? server.registryAccess() : ClientAccess.get();
	}

	/** The stack as NBT; an empty stack gives an empty tag. */
	public static Tag write(ItemStack stack)
	{
		return stack.saveOptional(access());
	}

	/** The stack a tag holds; an empty or unreadable tag gives {@link ItemStack#EMPTY}. */
	public static ItemStack read(CompoundTag tag)
	{
		return ItemStack.parseOptional(access(), tag);
	}
}
