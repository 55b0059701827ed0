package net.lorrotix.berksheeplesson.util;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * The old stack tag calls, kept over the stack's custom-data component. The tag handed out is the
 * live one stored on the stack, so a caller may change it and never write it back. A copied stack
 * shares that component, so getOrCreateTag, which writers use, first sets a fresh copy back on the
 * stack: an older copy (such as the host's last sent slot) keeps what it had.
 */
public final class StackTag
{
	/**
	 * The tag each stack last claimed. A copied stack shares its custom data with the stack it came
	 * from, so on its first ask it takes a private copy. Keyed by the stack itself, which keeps
	 * identity equality.
	 */
	private static final Map<ItemStack, CompoundTag> OWNED = Collections.synchronizedMap(new WeakHashMap<>());

	private StackTag() {}

	/** The stack's tag, or {@code null} when it has no custom data. */
	@Nullable
	public static CompoundTag getTag(ItemStack stack)
	{
		CustomData data = stack.get(DataComponents.CUSTOM_DATA);
		if (data == null) return null;

		CompoundTag live = OWNED.get(stack);
		if (live != data.getUnsafe())
		{
			// CustomData.of copies, so this stack no longer shares its tag with any other.
			data = CustomData.of(data.getUnsafe());
			stack.set(DataComponents.CUSTOM_DATA, data);
			live = data.getUnsafe();
			OWNED.put(stack, live);
		}
		return live;
	}

	/** The stack's tag, an empty one stored first when it has none. */
	public static CompoundTag getOrCreateTag(ItemStack stack)
	{
		CompoundTag tag = getTag(stack);
		setTag(stack, tag == null ? new CompoundTag() : tag);
		return getTag(stack);
	}

	public static boolean hasTag(ItemStack stack)
	{
		return stack.has(DataComponents.CUSTOM_DATA);
	}

	/** Stores a copy of {@code tag} as the stack's tag; {@code null} removes the custom data. */
	public static void setTag(ItemStack stack, @Nullable CompoundTag tag)
	{
		if (tag == null)
		{
			stack.remove(DataComponents.CUSTOM_DATA);
			OWNED.remove(stack);
			return;
		}
		CustomData data = CustomData.of(tag);
		stack.set(DataComponents.CUSTOM_DATA, data);
		OWNED.put(stack, data.getUnsafe());
	}

	/** The compound under {@code key}, or {@code null} when there is none. */
	@Nullable
	public static CompoundTag getTagElement(ItemStack stack, String key)
	{
		CompoundTag tag = getTag(stack);
		return tag != null && tag.contains(key, Tag.TAG_COMPOUND) ? tag.getCompound(key) : null;
	}

	/** The compound under {@code key}, an empty one put there first when it is missing. */
	public static CompoundTag getOrCreateTagElement(ItemStack stack, String key)
	{
		CompoundTag tag = getOrCreateTag(stack);
		if (!tag.contains(key, Tag.TAG_COMPOUND)) tag.put(key, new CompoundTag());
		return tag.getCompound(key);
	}

	/** Removes {@code key}; a tag left empty is dropped with it. */
	public static void removeTagKey(ItemStack stack, String key)
	{
		CompoundTag tag = getTag(stack);
		if (tag == null || !tag.contains(key)) return;

		tag = getOrCreateTag(stack);
		tag.remove(key);
		if (tag.isEmpty()) setTag(stack, null);
	}
}
