// Stand-in for Minecraft's Commands (1.21.1 API): only what berksheepmod calls.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameType;

/** The server's command tree, holding the game's own commands the stand-in has (op, deop, gamemode), and its builders. */
public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        // Targets here are one online player's name, while Minecraft's op and deop take game
        // profiles, several at once and offline players too.
        dispatcher.register(literal("op").requires(s -> s.hasPermission(3))
                .then(argument("targets", StringArgumentType.word()).executes(c -> setOp(c, true))));
        dispatcher.register(literal("deop").requires(s -> s.hasPermission(3))
                .then(argument("targets", StringArgumentType.word()).executes(c -> setOp(c, false))));
        LiteralArgumentBuilder<CommandSourceStack> gamemode = literal("gamemode").requires(s -> s.hasPermission(2));
        for (GameType mode : GameType.values()) {
            gamemode.then(literal(mode.getName()).executes(c -> setGameMode(c, c.getSource().getEntity(), mode))
                    .then(argument("target", StringArgumentType.word()).executes(c -> setGameMode(c,
                            c.getSource().getServer().getPlayerList().getPlayerByName(StringArgumentType.getString(c, "target")), mode))));
        }
        dispatcher.register(gamemode);
    }

    /** Puts a player (the one running it when none is named) in a game mode; nothing changes when he is in it already. */
    private static int setGameMode(CommandContext<CommandSourceStack> context, Entity target, GameType mode) {
        if (!(target instanceof ServerPlayer player)) {
            context.getSource().sendFailure(Component.translatable("argument.player.unknown"));
            return 0;
        }
        if (!player.setGameMode(mode)) return 0;
        // Always the other-player message with the profile name; Minecraft's sends
        // commands.gamemode.success.self when the target ran the command. Its target argument
        // takes entity selectors, not one name.
        context.getSource().sendSuccess(() -> Component.translatable("commands.gamemode.success.other", player.getGameProfile().getName(), mode.getLongDisplayName()), true);
        return 1;
    }

    /** Makes an online player an operator (or no longer one); nothing changes when he already is (isn't). */
    private static int setOp(CommandContext<CommandSourceStack> context, boolean op) {
        PlayerList players = context.getSource().getServer().getPlayerList();
        ServerPlayer player = players.getPlayerByName(StringArgumentType.getString(context, "targets"));
        if (player == null) {
            context.getSource().sendFailure(Component.translatable("argument.player.unknown"));
            return 0;
        }
        if (players.isOp(player.getGameProfile()) == op) {
            context.getSource().sendFailure(Component.translatable(op ? "commands.op.failed" : "commands.deop.failed"));
            return 0;
        }
        if (op) players.op(player.getGameProfile());
        else players.deop(player.getGameProfile());
        context.getSource().sendSuccess(() -> Component.translatable(op ? "commands.op.success" : "commands.deop.success", player.getGameProfile().getName()), true);
        return 1;
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) { return LiteralArgumentBuilder.literal(name); }
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }
}
