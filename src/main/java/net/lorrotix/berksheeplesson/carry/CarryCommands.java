/*
 * Registers a "/berk" command tree that needs permission level 2, with a carry branch and a mount
 * branch built by the same helper over one config list each. The add, remove and list subcommands
 * read the current list, work on a mutable copy, and on success pass that copy to save, which sets
 * the config value and writes the file. Entries are matched by their id, the text before the first
 * "=", so add refuses a second entry for an id and remove accepts either the whole line or that
 * id. A change returns 1, a refusal returns 0, and list returns the entry count.
 */
package net.lorrotix.berksheeplesson.carry;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Edits the carry and mount lists at runtime and writes them back to the config file.
 * <pre>
 *   /berk carry  add examplemod:cat   (an id, a #tag or modid:*)
 *   /berk mount  add #berksheepmod:berkian_sheep
 *   /berk carry  remove minecraft:panda
 *   /berk mount  list</pre>
 * {@code remove} takes an entry exactly as {@code list} shows it, or just the id before
 * its {@code =}.
 */
@EventBusSubscriber(modid = "berksheepmod")
public final class CarryCommands {
    private CarryCommands() {}

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("berk").requires(s -> s.hasPermission(2))
                        .then(list("carry", CarryConfig.CARRYABLE))
                        .then(list("mount", CarryConfig.MOUNTS)));
    }

    /**
     * Builds one branch; type is only used as the literal name and in messages, while config is
     * the list every subcommand reads and writes.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> list(String type,
            ModConfigSpec.ConfigValue<List<? extends String>> config) {
        return Commands.literal(type)
                .then(Commands.literal("add")
                        .then(Commands.argument("entry", StringArgumentType.greedyString())
                                // suggest every registered entity type except the player
                                .suggests((ctx, b) -> SharedSuggestionProvider.suggestResource(
                                        BuiltInRegistries.ENTITY_TYPE.stream().toList().stream()
                                                .filter(t -> t != EntityType.PLAYER)
                                                .map(EntityType::getKey), b))
                                .executes(ctx -> add(ctx, type, config))))
                .then(Commands.literal("remove")
                        .then(Commands.argument("entry", StringArgumentType.greedyString())
                                .suggests((ctx, b) -> SharedSuggestionProvider.suggest(
                                        config.get().stream().map(String::valueOf), b))
                                .executes(ctx -> remove(ctx, type, config))))
                .then(Commands.literal("list").executes(ctx -> {
                    // The list is read once, so the message and the returned count describe the
                    // same snapshot.
                    var entries = config.get();
                    ctx.getSource().sendSuccess(() -> Component.literal(entries.isEmpty()
                            ? "No " + type + " entries in the file."
                            : type + " entries (" + entries.size() + "): " + String.join(", ", entries)), false);
                    return entries.size();
                }));
    }

    private static int add(CommandContext<CommandSourceStack> ctx, String type,
            ModConfigSpec.ConfigValue<List<? extends String>> config) {
        String entry = StringArgumentType.getString(ctx, "entry").trim();
        // A split limit of 2 keeps only the text before the first "=", so "minecraft:cow=2" gives
        // the key "minecraft:cow" and a bare id is its own key.
        String key = entry.split("=", 2)[0].trim();
        // Cheap sanity: a known id, a #tag, or modid:* -- a typo is reported before it is saved.
        boolean known = key.startsWith("#") || key.endsWith(":*")
                || BuiltInRegistries.ENTITY_TYPE.containsKey(ResourceLocation.tryParse(key));
        // The player id is refused even though it is a registered entity type, matching the
        // suggestions that leave it out.
        if (!known || key.equals("minecraft:player")) {
            ctx.getSource().sendFailure(Component.literal("Not a creature id, #tag or modid:* -- " + key));
            return 0;
        }
        // config.get() is typed List<? extends String>, so it is copied into an ArrayList of
        // String before anything is added.
        List<String> entries = new ArrayList<>(config.get());
        // Duplicates are checked by key, so an existing "minecraft:cow=2" blocks adding
        // "minecraft:cow" or "minecraft:cow=3".
        if (entries.stream().anyMatch(e -> e.split("=", 2)[0].trim().equals(key))) {
            ctx.getSource().sendFailure(Component.literal(key + " is already in the " + type + " list."));
            return 0;
        }
        // The full entry text is stored, including anything after "=", not just the key.
        entries.add(entry);
        save(config, entries);
        ctx.getSource().sendSuccess(() -> Component.literal("Added " + entry + " to the " + type + " list."), true);
        return 1;
    }

    private static int remove(CommandContext<CommandSourceStack> ctx, String type,
            ModConfigSpec.ConfigValue<List<? extends String>> config) {
        String key = StringArgumentType.getString(ctx, "entry").trim();
        List<String> entries = new ArrayList<>(config.get());
        // removeIf drops every matching line, so if two lines share an id, giving that id removes
        // both.
        boolean gone = entries.removeIf(e -> e.equals(key)                 // the exact line
                || e.split("=", 2)[0].trim().equals(key));                 // or its id before '='
        if (!gone) {
            ctx.getSource().sendFailure(Component.literal(key + " is not in the " + type + " list."));
            return 0;
        }
        save(config, entries);
        ctx.getSource().sendSuccess(() -> Component.literal("Removed " + key + " from the " + type + " list."), true);
        return 1;
    }

    /** Sets the new list and writes the config file. */
    private static void save(ModConfigSpec.ConfigValue<List<? extends String>> config, List<String> entries) {
        // The value is set first, so the file written by save holds the new list.
        config.set(entries);
        config.save();
    }
}
