package net.lorrotix.berksheeplesson.util;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;

/**
 * A config list of entries like {@code minecraft:iron_ingot}, {@code #c:ingots} or {@code mekanism:*},
 * parsed once and matched cheaply thereafter. Invalid entries are skipped with a warning rather than
 * failing the load.
 */
public record IdList(Set<ResourceLocation> ids, Set<String> namespaces, List<ResourceLocation> tags)
{
	private static final Logger LOGGER = LogUtils.getLogger();

	public static final IdList EMPTY = new IdList(Set.of(), Set.of(), List.of());

	/**
	 * Parses raw config entries like {@code minecraft:iron_ingot}, {@code #c:ingots} or
	 * {@code mekanism:*}. Invalid entries are skipped with a warning rather than failing the load:
	 * a typo'd modid shouldn't take the whole config down.
	 */
	public static IdList parse(List<? extends String> entries, String what)
	{
		Set<ResourceLocation> ids = new HashSet<>();
		Set<String> namespaces = new HashSet<>();
		List<ResourceLocation> tags = new ArrayList<>();

		for (String raw : entries)
		{
			String entry = raw.trim();

			// Blank and whitespace-only entries are skipped without a warning.
			if (entry.isEmpty()) continue;
			else if (entry.endsWith(":*"))
			{
				// Strips the trailing ":*", so "mekanism:*" gives "mekanism". An invalid namespace
				// falls through to the warning and is never tried as an id.
				String namespace = entry.substring(0, entry.length() - 2);
				if (ResourceLocation.isValidNamespace(namespace))
				{
					namespaces.add(namespace);
					continue;
				}
			}
			else if (entry.startsWith("#"))
			{
				// Parses what follows the "#", so "#c:ingots" gives c:ingots. tryParse gives null
				// rather than throwing.
				ResourceLocation tag = ResourceLocation.tryParse(entry.substring(1));
				if (tag != null)
				{
					tags.add(tag);
					continue;
				}
			}
			else
			{
				ResourceLocation id = ResourceLocation.tryParse(entry);
				if (id != null)
				{
					ids.add(id);
					continue;
				}
			}

			// Reached only when no branch accepted the entry. The untrimmed text is logged so it
			// can be found in the file.
			LOGGER.warn("Berkian sheep config: skipping {} entry \"{}\" -- expected modid:name, #modid:tag or modid:*", what, raw);
		}

		// The result is immutable. Duplicate ids and namespaces collapse, but duplicate tags are
		// kept and tested twice.
		return new IdList(Set.copyOf(ids), Set.copyOf(namespaces), List.copyOf(tags));
	}

	public boolean isEmpty()
	{
		return ids.isEmpty() && namespaces.isEmpty() && tags.isEmpty();
	}

	/** True if the id is listed, its namespace is listed, or {@code inTag} accepts any listed tag. */
	public boolean matches(@Nullable ResourceLocation id, Predicate<ResourceLocation> inTag)
	{
		// A null id can still match through a listed tag.
		if (id != null && (ids.contains(id) || namespaces.contains(id.getNamespace()))) return true;

		for (ResourceLocation tag : tags)
			if (inTag.test(tag)) return true;

		return false;
	}

	/**
	 * Caches the parse keyed on the config's own list instance: a changed config is a new list
	 * instance and invalidates this, so lookups don't reparse each time.
	 */
	public static final class Cache<T>
	{
		private record Entry<T>(Object source, T value) {}

		private final Function<List<? extends String>, T> parse;

		/**
		 * Source and value travel in one record, so a reader never pairs one list with another
		 * list's result.
		 */
		private volatile Entry<T> entry;

		public Cache(Function<List<? extends String>, T> parse)
		{
			this.parse = parse;
		}

		/** Returns the cached value for this config list instance, parsing it first if needed.
		    Benign race: two threads may both reparse, and one result is kept. */
		public T get(List<? extends String> current)
		{
			Entry<T> seen = entry;

			// This is an identity check: an equal list in a new instance reparses.
			if (seen != null && seen.source() == current) return seen.value();

			T value = parse.apply(current);
			entry = new Entry<>(current, value);

			return value;
		}
	}
}
