/*
 * Builds the operator-only command tree under /berk weather and routes each branch to a private
 * handler that works from the sender's level and position. Storm and whirlpool changes go through
 * the per-level object from Storms.of(world), and wind and sea readings come from Wind and Sea.
 * Most handlers first check that the dimension has weather, and if not they send a failure and
 * return 0. Each handler returns a count or measured value as the command's result, and compass
 * turns a wind vector into one of eight directions for the report.
 */
package net.lorrotix.berksheeplesson.weather;

import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * {@code /berk weather}: read the wind where the sender stands, start, list and clear
 * storms, and find, summon or calm whirlpools.
 */
@EventBusSubscriber(modid = "berksheepmod")
public final class WeatherCommands {
    /**
     * Holds only static members and is never instantiated.
     */
    private WeatherCommands() {}

    /**
     * Runs when the command dispatcher is being built, so the tree is registered again each time
     * that event fires.
     */
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // The permission check sits on the root literal, so it guards every branch below it. The
        // bare storm branch defaults to radius 64 and 35 knots. Brigadier rejects radius outside
        // 16–256 and knots outside 6–80 before any handler runs. Bare "whirlpool here" means
        // radius 12, 5 minutes, way 0, and 0 lets summon pick the direction at random.
        event.getDispatcher().register(Commands.literal("berk").requires(s -> s.hasPermission(2))
        .then(Commands.literal("weather")
            .executes(WeatherCommands::report)
            .then(Commands.literal("storm")
                .executes(c -> here(c, 64, 35.0F))
                .then(Commands.literal("upwind").executes(WeatherCommands::upwind))
                .then(Commands.argument("radius", IntegerArgumentType.integer(16, 256))
                    .executes(c -> here(c, IntegerArgumentType.getInteger(c, "radius"), 35.0F))
                    .then(Commands.argument("knots", FloatArgumentType.floatArg(6, 80))
                        .executes(c -> here(c, IntegerArgumentType.getInteger(c, "radius"),
                            FloatArgumentType.getFloat(c, "knots"))))))
            .then(Commands.literal("storms").executes(WeatherCommands::list))
            .then(Commands.literal("whirlpools").executes(WeatherCommands::whirlpools))
            // whirlpool here [radius [minutes [clockwise|anticlockwise]]], or stop
            .then(Commands.literal("whirlpool")
                .then(Commands.literal("here").executes(c -> summon(c, 12, 5, 0))
                    .then(Commands.argument("radius", IntegerArgumentType.integer(4, 32))
                        .executes(c -> summon(c, IntegerArgumentType.getInteger(c, "radius"), 5, 0))
                        .then(Commands.argument("minutes", IntegerArgumentType.integer(1, 60))
                            .executes(c -> summon(c, IntegerArgumentType.getInteger(c, "radius"),
                                IntegerArgumentType.getInteger(c, "minutes"), 0))
                            .then(Commands.literal("clockwise")
                                .executes(c -> summon(c, IntegerArgumentType.getInteger(c, "radius"),
                                    IntegerArgumentType.getInteger(c, "minutes"), 1)))
                            .then(Commands.literal("anticlockwise")
                                .executes(c -> summon(c, IntegerArgumentType.getInteger(c, "radius"),
                                    IntegerArgumentType.getInteger(c, "minutes"), -1))))))
                .then(Commands.literal("stop").executes(c -> {
                    net.minecraft.server.level.ServerLevel world = c.getSource().getLevel();
                    // calmSummoned returns how many summoned whirlpools it affects, and that count
                    // is used for both the message and the command result.
                    int n = Storms.of(world).calmSummoned(world);
                    // The true flag lets the confirmation also reach other operators and the
                    // server log, not just the sender.
                    c.getSource().sendSuccess(() -> Component.literal(
                        "Calming " + n + " summoned whirlpool(s)."), true);
                    return n;
                }))
            )
            .then(Commands.literal("clear").executes(c -> {
                // The same level is fetched twice from one source. clear returns the number of
                // storms removed, which becomes the result.
                int n = Storms.of(c.getSource().getLevel())
                    .clear(c.getSource().getLevel());
                c.getSource().sendSuccess(() -> Component.literal(
                    "Cleared " + n + " storm(s)."), true);
                return n;
            }))
        ));
    }

    /** Read the wind and sea where the sender stands; returns the wind in knots. */
    private static int report(CommandContext<CommandSourceStack> c) {
        // Returns 0 after a failure, so a command block or /execute sees no result when the
        // dimension has no weather.
        CommandSourceStack source = c.getSource();
        ServerLevel world = source.getLevel();
        if (!Wind.active(world)) {
            source.sendFailure(Component.literal("This dimension has no weather (see the weather section of the server config)."));
            return 0;
        }
        Vec3 pos = source.getPosition();
        Vec3 wind = Wind.at(world, pos.x, pos.y, pos.z);
        double sea = Sea.state(world, pos.x, pos.z);
        // Wind is printed with no decimals and sea state with one. The sea value sits on a scale
        // the message gives as 0 to 4, for example 2.5 prints as "sea ... (2.5 of 4)".
        String line = String.format("Wind %.0f kn, %s, blowing %s; sea %s (%.1f of 4).",
            Wind.knots(wind), Wind.nameOf(wind), compass(wind),
            net.lorrotix.berksheeplesson.weather.Sea.nameOf(sea), sea);
        source.sendSuccess(() -> Component.literal(line), false);
        // The command result is the wind rounded to whole knots, so 17.6 kn gives 18.
        return (int) Math.round(Wind.knots(wind));
    }

    /** Stand a storm on the spot: {@code radius} is how wide it is, {@code knots} how
     *  hard it blows. It lasts 6000 ticks. */
    private static int here(CommandContext<CommandSourceStack> c, int radius, float knots) {
        ServerLevel world = c.getSource().getLevel();
        if (!Wind.active(world)) {
            c.getSource().sendFailure(Component.literal("This dimension has no weather (see the weather section of the server config)."));
            return 0;
        }
        Vec3 pos = c.getSource().getPosition();
        // A life of 6000 ticks is five minutes at 20 ticks a second, which is what the success
        // message tells the player.
        StormCell cell = Storms.of(world).add(world, pos.x, pos.z, radius, knots, 6000, world.random);
        c.getSource().sendSuccess(() -> Component.literal(
            String.format("Storm %d gathering here, radius %d, %.0f kn (%s). It gathers over a minute and lasts five.",
                cell.id(), radius, knots, Wind.NAMES[Wind.levelOfKnots(knots)])), true);
        // Returning the new storm's id lets /execute store capture which storm was made.
        return cell.id();
    }

    /** Gather a storm over open sea upwind of the sender, if there is any. */
    private static int upwind(CommandContext<CommandSourceStack> c) {
        ServerLevel world = c.getSource().getLevel();
        if (!Wind.active(world)) {
            c.getSource().sendFailure(Component.literal("This dimension has no weather (see the weather section of the server config)."));
            return 0;
        }
        // gatherNear reports whether it found open sea upwind to gather over, and false leads to
        // the failure message below.
        boolean ok = Storms.of(world).gatherNear(world,
            c.getSource().getPosition(), world.random);
        if (!ok) {
            c.getSource().sendFailure(Component.literal("No open sea upwind of here for a storm to gather over."));
            return 0;
        }
        c.getSource().sendSuccess(() -> Component.literal("A storm is gathering upwind. Watch the horizon."), true);
        return 1;
    }

    private static int whirlpools(CommandContext<CommandSourceStack> c) {
        CommandSourceStack source = c.getSource();
        net.minecraft.server.level.ServerLevel world = source.getLevel();
        // Whirlpools.on covers both a dimension without weather and whirlpools being turned off,
        // so this gate differs from the Wind.active check in the other handlers.
        if (!Whirlpools.on(world)) {
            source.sendFailure(Component.literal(
                "No whirlpools here (a dimension without weather, or turned off)."));
            return 0;
        }
        Vec3 pos = source.getPosition();
        // Whirlpool cells are 320 blocks square, and floor keeps negative coordinates in the right
        // cell. x = -10 gives -10 / 320 = -0.03, so cell -1 rather than 0.
        int cellX = Mth.floor(pos.x / 320.0);
        int cellZ = Mth.floor(pos.z / 320.0);
        // The spots in the cells around here, nearest first.
        java.util.List<double[]> found = new java.util.ArrayList<>();
        // A 9 by 9 block of cells reaches four whole cells past the sender's own cell in each
        // direction. That is 1280 blocks plus part of the current cell, which the empty message
        // rounds to about 1400.
        for (int dx = -4; dx <= 4; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                Whirlpools.Whirlpool w = Whirlpools.spot(world, cellX + dx, cellZ + dz);
                if (w != null) {
                    // Each entry is laid out as {distance, x, z, radius, strength}, and the sort
                    // and print below index into that layout.
                    found.add(new double[] { w.distance(pos.x, pos.z), w.x(), w.z(), w.radius(),
                        Whirlpools.strength(cellX + dx, cellZ + dz, world.getGameTime()) });
                }
            }
        }
        if (found.isEmpty()) {
            source.sendSuccess(() -> Component.literal(
                "No whirlpool spots within about 1400 blocks: they form in the deep seas."), false);
            return 0;
        }
        // Sorting on index 0 puts the nearest first. Only the first five are printed, but the
        // result counts every spot found.
        found.sort(java.util.Comparator.comparingDouble(a -> a[0]));
        for (double[] w : found.subList(0, Math.min(5, found.size()))) {
            String line = String.format("Whirlpool at %.0f, %.0f (%.0f blocks off), radius %.0f: %s",
                w[1], w[2], w[0], w[3], w[4] > 0 ? "awake" : "asleep");
            source.sendSuccess(() -> Component.literal(line), false);
        }
        return found.size();
    }

    private static int list(CommandContext<CommandSourceStack> c) {
        ServerLevel world = c.getSource().getLevel();
        long now = world.getGameTime();
        // The list comes from the static Storms.cells, and an empty list gets its own message and
        // a result of 0.
        java.util.List<StormCell> cells = Storms.cells(world);
        if (cells.isEmpty()) {
            c.getSource().sendSuccess(() -> Component.literal("No storms."), false);
            return 0;
        }
        for (StormCell cell : cells) {
            String line = String.format(
                "Storm %d at %.0f, %.0f, radius %.0f, %.0f kn (%s), %.0f%% gathered, %d s left.",
                cell.id(), cell.centreX(now), cell.centreZ(now), cell.radius(),
                cell.knots(), Wind.NAMES[Wind.levelOfKnots(cell.knots())],
                100f * cell.strength(now) / cell.power(), (cell.start() + cell.life() - now) / 20);
            c.getSource().sendSuccess(() -> Component.literal(line), false);
        }
        return cells.size();
    }

    /** Summon a whirlpool where the sender stands, turning for {@code minutes}.
     *  {@code way} 0 picks the direction at random. */
    private static int summon(CommandContext<CommandSourceStack> c, int radius, int minutes, int way) {
        CommandSourceStack src = c.getSource();
        net.minecraft.server.level.ServerLevel world = src.getLevel();
        if (!Wind.active(world)) {
            src.sendFailure(Component.literal(
                "This dimension has no weather (see the weather section of the server config)."));
            return 0;
        }
        Vec3 pos = src.getPosition();
        // turn is 1 for clockwise and -1 for anticlockwise. way 0 flips a coin on the level's
        // random.
        int turn = way != 0 ? way : (world.random.nextBoolean() ? 1 : -1);
        // Minutes become ticks at 1200 a minute, so the default 5 minutes is 6000 ticks.
        Storms.of(world).summon(world, pos.x, pos.z, radius, minutes * 1200, turn);
        // The open-sea test runs after summoning and only adds a warning to the message, so the
        // whirlpool is summoned even on land.
        boolean water = net.lorrotix.berksheeplesson.weather.Sea.open(world,
            net.minecraft.util.Mth.floor(pos.x), net.minecraft.util.Mth.floor(pos.z));
        src.sendSuccess(() -> Component.literal(String.format(
            "Whirlpool gathering at %.0f, %.0f, radius %d, for %d minute(s), turning %s.%s",
            pos.x, pos.z, radius, minutes, turn > 0 ? "clockwise" : "anticlockwise",
            water ? "" : " (Not open sea here: it may look odd.)")), true);
        // The result is the radius, not a count.
        return radius;
    }

    /** The compass point the wind blows toward, eight ways: east is +x, south is +z. */
    static String compass(Vec3 wind) {
        // Any vector shorter than about 0.001 blocks per tick counts as still.
        if (wind.lengthSqr() < 1e-6) return "nowhere";
        String[] points = { "east", "south-east", "south", "south-west",
            "west", "north-west", "north", "north-east" };
        // atan2(z, x) puts east (+x) at 0° and south (+z) at +90°, which matches the order of the
        // points array.
        double deg = Math.toDegrees(Math.atan2(wind.z, wind.x));
        // Each point covers a 45° sector, and floorMod folds negative angles back into range. Wind
        // (0, 0, -1) gives -90°, then -2, then index 6, which is "north".
        int i = Math.floorMod(Math.round(deg / 45.0), 8);
        return points[i];
    }
}
