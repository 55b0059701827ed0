/*
 * Defines every message the race features exchange over one versioned channel: ten
 * client-to-server orders and nine server-to-client state snapshots, each a record with a buffer
 * constructor, an encode method and a handle method bound to an id in register(). Each
 * server-bound handler checks that a sender exists and, for block edits, that the sender is close
 * to a loaded block of the expected kind. It then hands the order to a block entity or to level
 * data, usually reports the outcome in the sender's action bar, and often pushes fresh menu or
 * roster state back. Client-bound handlers queue their payload and pass it to a client-only store,
 * running it only on the client side. Static send helpers choose who receives a snapshot: one
 * player, everyone in a dimension, or everyone on the server. The Login subscriber replays zones,
 * roster, flags and sky when a player joins, and all but the sky on a dimension change.
 */
package net.lorrotix.berksheeplesson.race;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.block.entity.DragonHornBlockEntity;
import net.lorrotix.berksheeplesson.block.entity.DragonScaleDispenserBlockEntity;
import net.lorrotix.berksheeplesson.net.NetworkDirection;
import net.lorrotix.berksheeplesson.net.NetworkEvent;
import net.lorrotix.berksheeplesson.net.NetworkRegistry;
import net.lorrotix.berksheeplesson.net.PacketDistributor;
import net.lorrotix.berksheeplesson.net.SimpleChannel;
import net.lorrotix.berksheeplesson.race.client.ClientMenus;
import net.lorrotix.berksheeplesson.race.client.ClientRaceHud;
import net.lorrotix.berksheeplesson.race.client.ClientRoster;
import net.lorrotix.berksheeplesson.race.client.ClientZones;
import net.lorrotix.berksheeplesson.race.menu.DragonHornMenu;
import net.lorrotix.berksheeplesson.util.DistExecutor;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * All of the race mod's networking, in one file.
 *
 * <ul>
 *   <li>{@link SetHornState} &mdash; the client's apply "ping": Settings
 *       (+ team roles) for the horn.</li>
 *   <li>{@link SetRacer} &mdash; flip one player's role (live, per click).</li>
 *   <li>{@link ZoneSync} &mdash; push the current start/finish glows to clients.</li>
 * </ul>
 */
public class RaceNetwork {

    /**
     * Both accepted-version predicates compare against this exact string, so a client and server
     * with different strings refuse each other. A changed message layout that keeps the same
     * string would let mismatched sides connect and misread each other's bytes.
     */
    private static final String VERSION = "22";
    /** Server-side reach for accepting edits from a player's menu. */
    private static final double REACH_SQ = 64.0;

    /** Only accept an edit from a player within reach of the horn block itself. */
    private static boolean atHorn(ServerPlayer sender, BlockPos hornPos) {
        // The distance test itself lives in HornMonument.withinReach; this wrapper only pins the
        // limit to REACH_SQ so that every horn handler uses the same figure.
        return net.lorrotix.berksheeplesson.block.HornMonument
                .withinReach(sender, hornPos, REACH_SQ);
    }

    /** The race mod's channel; client and server must both speak {@link #VERSION}. */
    public static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder
            .named(ResourceLocation.fromNamespaceAndPath("berksheepmod", "race"))
            .networkProtocolVersion(() -> VERSION)
            .clientAcceptedVersions(v -> VERSION.equals(v))
            .serverAcceptedVersions(v -> VERSION.equals(v))
            .simpleChannel();

    /**
     * Binds each record to a numeric id, a direction, and its encoder, decoder and handler. The
     * id, not the order of these calls, identifies a message on the wire, so ids must stay unique
     * and agree on both sides. Ids 0 to 18 are each used once.
     */
    public static void register() {
        // Id 0. Handlers are registered through consumerMainThread, and each handle method still
        // marks its packet handled itself on every path.
        CHANNEL.messageBuilder(SetHornState.class, 0, NetworkDirection.PLAY_TO_SERVER)
                .encoder(SetHornState::encode).decoder(SetHornState::new)
                .consumerMainThread(SetHornState::handle).add();

        // SetRacer takes id 2 even though it is registered second; ZoneSync below holds id 1.
        CHANNEL.messageBuilder(SetRacer.class, 2, NetworkDirection.PLAY_TO_SERVER)
                .encoder(SetRacer::encode).decoder(SetRacer::new)
                .consumerMainThread(SetRacer::handle).add();

        // Server to client. The zone list is rebuilt on decode, and its handler only acts on the
        // client side.
        CHANNEL.messageBuilder(ZoneSync.class, 1, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ZoneSync::encode).decoder(ZoneSync::new)
                .consumerMainThread(ZoneSync::handle).add();

        // TeamOrder and the later serverbound orders follow the same pattern: a buffer
        // constructor, encode, and a handle that validates the sender before acting.
        CHANNEL.messageBuilder(TeamOrder.class, 3, NetworkDirection.PLAY_TO_SERVER)
                .encoder(TeamOrder::encode).decoder(TeamOrder::new)
                .consumerMainThread(TeamOrder::handle).add();

        CHANNEL.messageBuilder(RosterSync.class, 4, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(RosterSync::encode).decoder(RosterSync::new)
                .consumerMainThread(RosterSync::handle).add();

        CHANNEL.messageBuilder(HudSync.class, 5, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(HudSync::encode).decoder(HudSync::new)
                .consumerMainThread(HudSync::handle).add();

        CHANNEL.messageBuilder(ResultSync.class, 6, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ResultSync::encode).decoder(ResultSync::new)
                .consumerMainThread(ResultSync::handle).add();

        // Ids 7, 8 and 14 cover the non-horn blocks and the stand hop; their handlers do their own
        // distance checks instead of calling atHorn.
        CHANNEL.messageBuilder(SetStandNumber.class, 7, NetworkDirection.PLAY_TO_SERVER)
                .encoder(SetStandNumber::encode).decoder(SetStandNumber::new)
                .consumerMainThread(SetStandNumber::handle).add();

        CHANNEL.messageBuilder(HopStand.class, 8, NetworkDirection.PLAY_TO_SERVER)
                .encoder(HopStand::encode).decoder(HopStand::new)
                .consumerMainThread(HopStand::handle).add();

        CHANNEL.messageBuilder(HornOrder.class, 9, NetworkDirection.PLAY_TO_SERVER)
                .encoder(HornOrder::encode).decoder(HornOrder::new)
                .consumerMainThread(HornOrder::handle).add();

        CHANNEL.messageBuilder(BoardOrder.class, 10, NetworkDirection.PLAY_TO_SERVER)
                .encoder(BoardOrder::encode).decoder(BoardOrder::new)
                .consumerMainThread(BoardOrder::handle).add();

        CHANNEL.messageBuilder(HornSync.class, 11, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(HornSync::encode).decoder(HornSync::new)
                .consumerMainThread(HornSync::handle).add();

        CHANNEL.messageBuilder(BoardSync.class, 12, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(BoardSync::encode).decoder(BoardSync::new)
                .consumerMainThread(BoardSync::handle).add();

        CHANNEL.messageBuilder(PassSheep.class, 13, NetworkDirection.PLAY_TO_SERVER)
                .encoder(PassSheep::encode).decoder(PassSheep::new)
                .consumerMainThread(PassSheep::handle).add();

        CHANNEL.messageBuilder(SetDispenser.class, 14, NetworkDirection.PLAY_TO_SERVER)
                .encoder(SetDispenser::encode).decoder(SetDispenser::new)
                .consumerMainThread(SetDispenser::handle).add();

        // Ids 15, 16 and 18 are pure broadcasts whose payloads come from the sendGhosts, sendSky
        // and sendFlags helpers below.
        CHANNEL.messageBuilder(GhostSync.class, 15, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(GhostSync::encode).decoder(GhostSync::new)
                .consumerMainThread(GhostSync::handle).add();

        CHANNEL.messageBuilder(SkySync.class, 16, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SkySync::encode).decoder(SkySync::new)
                .consumerMainThread(SkySync::handle).add();

        CHANNEL.messageBuilder(Volley.class, 17, NetworkDirection.PLAY_TO_SERVER)
                .encoder(Volley::encode).decoder(Volley::new)
                .consumerMainThread(Volley::handle).add();

        CHANNEL.messageBuilder(FlagSync.class, 18, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(FlagSync::encode).decoder(FlagSync::new)
                .consumerMainThread(FlagSync::handle).add();
    }

    /** Vanilla's limit on a player name; longer names are clipped to it. */
    public static final int MAX_PLAYER_NAME = 16;

    /**
     * A null name yields an empty string. A name of 16 characters or fewer is returned unchanged,
     * and a longer one keeps its first 16 characters, so a 20-character name loses its last four.
     */
    public static String fitName(String name) {
        if (name == null) return "";
        return name.length() <= MAX_PLAYER_NAME ? name : name.substring(0, MAX_PLAYER_NAME);
    }

    /**
     * Serves as the string limit for TeamOrder's name on both write and read. FriendlyByteBuf
     * rejects a longer string on either side, so both ends must use the same value.
     */
    public static final int MAX_TEAM_NAME = 24;
    /**
     * Shared by HornOrder and BoardOrder for their name field, on both encode and decode.
     */
    public static final int MAX_ORDER_NAME = 24;

    // ---- sends (server) ------------------------------------------------------

    public static void sendZones(ServerLevel level, List<RaceZones.Glow> glows) {
        // The DIMENSION target reaches every player whose level matches this level's dimension
        // key, which the method reference supplies.
        CHANNEL.send(PacketDistributor.DIMENSION.with(level::dimension), new ZoneSync(glows));
    }

    /** Send the current start/finish glows to one player (used on login). */
    public static void sendZonesTo(ServerPlayer player, List<RaceZones.Glow> glows) {
        // Sends the same ZoneSync record as the broadcast, addressed to one player.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ZoneSync(glows));
    }

    /**
     * With an empty awareness map and zero entrants, no player qualifies for per-racer progress,
     * because that step needs both a map entry and entrants above zero. Only the role-based choice
     * between the full and countdown-free frames remains.
     */
    public static void sendHud(ServerLevel level, RaceHud.State state) {
        sendHud(level, state, java.util.Map.of(), 0);
    }

    /**
     * Sends each player in the level their own HUD frame. Only roles that see
     * colours get the countdown; a player with a reached gate also gets their
     * progress out of {@code entrants} gates.
     */
    public static void sendHud(ServerLevel level, RaceHud.State state,
                               java.util.Map<java.util.UUID, Integer> awareness, int entrants) {
        // The countdown-free frame is built once, before the loop, and shared by every player
        // whose role does not see colours.
        RaceHud.State spectator = state.withoutCountdown();
        RaceRoster roster = RaceRoster.get(level);
        for (ServerPlayer admin : level.players()) {
            // Looks up the role on the level's roster by UUID. Colour-seeing roles get the frame
            // as given, with its countdown.
            RaceHud.State frame = roster.role(admin.getUUID()).seesColours() ? state : spectator;
            // Progress is layered on top of the role-based frame. For example, awareness {A→3}
            // with entrants 8 gives A frame.forRacer(3, 8), and if A's role does not see colours,
            // that progress sits on the countdown-free frame. A player absent from the map, or any
            // player when entrants is 0, keeps the plain frame.
            Integer order = awareness.get(admin.getUUID());
            if (order != null && entrants > 0) {
                frame = frame.forRacer(order, entrants);
            }
            // One packet per player, so players in the same level can receive different HUD
            // contents in the same call.
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> admin), new HudSync(frame));
        }
    }

    /**
     * Delivers one player's race result; what it contains is decided by RaceHud.Result.
     */
    public static void sendResult(ServerPlayer player, RaceHud.Result result) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ResultSync(result));
    }

    /**
     * Sends the level roster's full colour map to every player in the dimension, not only the
     * entries that changed.
     */
    public static void sendRoster(ServerLevel level) {
        CHANNEL.send(PacketDistributor.DIMENSION.with(level::dimension),
                new RosterSync(RaceRoster.get(level).colours()));
    }

    /** Send the roster to one player (used on login). */
    public static void sendRosterTo(ServerPlayer player, ServerLevel level) {
        // Same payload as sendRoster, built from the given level's roster but addressed to one
        // player.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new RosterSync(RaceRoster.get(level).colours()));
    }

    /** A horn's recordings, to everyone in its dimension. */
    public static void sendGhosts(ServerLevel level, BlockPos horn, Ghosts.Take take) {
        // The recording is delivered whole, keyed by the horn's position, to the entire dimension.
        CHANNEL.send(PacketDistributor.DIMENSION.with(level::dimension),
                new GhostSync(horn, take));
    }

    /** The sky changed &mdash; the forecast, or the hour of the day. To everyone. */
    public static void sendSky(net.minecraft.server.MinecraftServer server,
                               RaceWeather weather, RaceTime time) {
        // ALL.noArg() reaches players in every dimension, unlike the zone, roster, ghost and flag
        // broadcasts, which stay within one level's dimension.
        CHANNEL.send(PacketDistributor.ALL.noArg(), new SkySync(weather, time));
    }

    /** Team flags of this dimension, to everyone in it. */
    public static void sendFlags(ServerLevel level) {
        // Races.flagsIn collects the flag map for this level only.
        CHANNEL.send(PacketDistributor.DIMENSION.with(level::dimension),
                new FlagSync(Races.flagsIn(level)));
    }

    public static void sendFlagsTo(ServerPlayer player, ServerLevel level) {
        // Per-player counterpart of sendFlags, used by the login and dimension-change handlers.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new FlagSync(Races.flagsIn(level)));
    }

    /** The current sky, to one player (used on login). */
    public static void sendSkyTo(ServerPlayer player, RaceWeather weather, RaceTime time) {
        // Same payload as sendSky, but addressed to one player.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new SkySync(weather, time));
    }

    /**
     * Subscribed through the annotation for the mod id. Both handlers act only when the entity is
     * a ServerPlayer standing in a ServerLevel, so any other entity or client-side level is
     * skipped.
     */
    @EventBusSubscriber(modid = "berksheepmod")
    public static class Login {
        @SubscribeEvent
        public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
            if (event.getEntity() instanceof ServerPlayer player
                    && player.level() instanceof ServerLevel level) {
                // The zones come from the player's current level, so a player joining in another
                // dimension sees that dimension's glows.
                sendZonesTo(player, RaceZones.get(level).glows(level));
                sendRosterTo(player, level);
                sendFlagsTo(player, level);
                // The sky needs the server to look up its weather and time; without one, the
                // player simply gets no sky snapshot at login.
                if (player.getServer() != null) {
                    sendSkyTo(player, Races.skyWeather(player.getServer()),
                            Races.skyTime(player.getServer()));
                }
                // This comes after sendRosterTo, so the joining player receives the roster twice
                // in a row, while everyone else in the dimension gets one refreshed copy.
                sendRoster(level); // refresh everyone
            }
        }

        /** Re-send the new dimension's zones, roster and flags to the player. */
        @SubscribeEvent
        public static void onChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
            if (event.getEntity() instanceof ServerPlayer player
                    && player.level() instanceof ServerLevel level) {
                // The sky is not re-sent here. sendSky already goes to every player regardless of
                // dimension, so a dimension change does not alter what the player should see.
                sendZonesTo(player, RaceZones.get(level).glows(level));
                sendRosterTo(player, level);
                sendFlagsTo(player, level);
            }
        }
    }

    // ---- serverbound: the apply ping ----------------------------------------

    /** Client apply: the horn's config, its sheep values and its custom teams. */
    public record SetHornState(BlockPos pos, RaceConfig config, int teamMask, SheepValues sheep,
            List<TeamPattern> customTeams) {

        /**
         * Decoding must read fields in exactly the order encode writes them: position, config,
         * team mask, sheep values, then the count and the custom teams.
         */
        public SetHornState(FriendlyByteBuf buf) {
            this(buf.readBlockPos(), RaceConfig.decode(buf), buf.readVarInt(), SheepValues.decode(buf),
                    readTeams(buf));
        }

        private static List<TeamPattern> readTeams(FriendlyByteBuf buf) {
            // A claimed count above TeamPattern.MAX_CUSTOM is cut down to that limit. The
            // resulting list never grows past it, and a huge claimed count cannot size the
            // ArrayList.
            int n = Math.min(buf.readVarInt(), TeamPattern.MAX_CUSTOM);
            List<TeamPattern> teams = new ArrayList<>(n);
            for (int i = 0; i < n; i++) teams.add(TeamPattern.decode(buf));
            return teams;
        }

        /**
         * Writes the full list size and every team; the only limit is the one applied when
         * reading.
         */
        public void encode(FriendlyByteBuf buf) {
            buf.writeBlockPos(pos);
            config.encode(buf);
            buf.writeVarInt(teamMask);
            sheep.encode(buf);
            buf.writeVarInt(customTeams.size());
            customTeams.forEach(team -> team.encode(buf));
        }

        /**
         * The guard runs in order: sender present, near, horn block entity, then atHorn. Because
         * && short-circuits, the block entity is only looked up once near() has confirmed the
         * chunk is loaded, and the closer reach check only runs for an actual horn.
         */
        public void handle(Supplier<NetworkEvent.Context> ctx) {
            ServerPlayer sender = ctx.get().getSender();
            if (sender != null && near(sender, pos)
                    && sender.level().getBlockEntity(pos) instanceof DragonHornBlockEntity horn
                    // near() only checks the distance; the sender must also be
                    // within reach of the horn block itself.
                    && atHorn(sender, pos)) {
                // A sender who passes every distance check but lacks rule rights gets a refusal in
                // the action bar, and nothing is applied.
                if (!horn.mayEditRules(sender.getUUID())) {
                    sender.displayClientMessage(
                            Component.translatable("message.berksheepmod.horn.not_yours"), true);
                } else {
                    // The mask keeps only its low 16 bits, so a sent mask of 0x10003 is applied as
                    // 0x0003. Config and sheep values each go through their own sanitised() first,
                    // while the custom teams are applied as decoded.
                    horn.apply(config.sanitised(), teamMask & 0xFFFF, sheep.sanitised(), customTeams);
                }
            }
            // Reached on every path, including a silently failed guard, so each packet is always
            // marked handled.
            ctx.get().setPacketHandled(true);
        }
    }

    /** Client &rarr; server: flip one player's role for this horn (live). */
    public record SetRacer(BlockPos pos, UUID player, Participation role, TeamPattern team) {

        /**
         * Decoding mirrors encode: position, target UUID, role ordinal, then the team pattern.
         */
        public SetRacer(FriendlyByteBuf buf) {
            this(buf.readBlockPos(), buf.readUUID(), buf.readEnum(Participation.class),
                    TeamPattern.decode(buf));
        }

        public void encode(FriendlyByteBuf buf) {
            buf.writeBlockPos(pos);
            buf.writeUUID(player);
            buf.writeEnum(role);
            team.encode(buf);
        }

        /**
         * Besides the horn guards, the target player must be online on this server, so roles can
         * never be set for someone who is offline. That case fails silently.
         */
        public void handle(Supplier<NetworkEvent.Context> ctx) {
            ServerPlayer sender = ctx.get().getSender();
            if (sender != null && near(sender, pos)
                    && sender.level().getBlockEntity(pos) instanceof DragonHornBlockEntity horn
                    && atHorn(sender, pos) // see SetHornState.handle
                    && sender.getServer() != null
                    && sender.getServer().getPlayerList().getPlayer(player) != null) {
                // No role changes while the roster is locked.
                if (net.lorrotix.berksheeplesson.race.Races.rosterLocked(sender.serverLevel(), pos)) {
                    // The lock is tested before permissions, so even a player with rule rights
                    // gets roster_locked. The three refusals below each mark the packet handled
                    // and return before setRacer is reached.
                    sender.displayClientMessage(
                            Component.translatable("message.berksheepmod.race.roster_locked"), true);
                    ctx.get().setPacketHandled(true);
                    return;
                }
                // Another player's role is only theirs to set who may edit the horn's rules.
                if (!player.equals(sender.getUUID()) && !horn.mayEditRules(sender.getUUID())) {
                    // A player may always change their own role here. For example, a sender
                    // without rule rights who targets another player's UUID lands in this branch,
                    // while the same sender targeting themselves moves on to the name check.
                    sender.displayClientMessage(
                            Component.translatable("message.berksheepmod.horn.not_yours"), true);
                    ctx.get().setPacketHandled(true);
                    return;
                }
                // A horn without a name only accepts outcasts.
                if (role != Participation.OUTCAST && !horn.named()) {
                    // Participation.OUTCAST is the only role this check lets through on an unnamed
                    // horn, so a player can always be set out, but not in, before the horn is
                    // named.
                    sender.displayClientMessage(Component.translatable("message.berksheepmod.race.needs_name"), true);
                    ctx.get().setPacketHandled(true);
                    return;
                }
                // After the change, the level's whole colour roster is broadcast so every client
                // in the dimension repaints the affected player.
                horn.setRacer(player, role, team);
                sendRoster(sender.serverLevel());
            }
            // Reached when a guard failed silently, or after a successful change.
            ctx.get().setPacketHandled(true);
        }
    }

    /** Client &rarr; server: change a numbered zone source's number. */
    public record SetStandNumber(BlockPos pos, int number) {

        public SetStandNumber(FriendlyByteBuf buf) {
            this(buf.readBlockPos(), buf.readVarInt());
        }

        public void encode(FriendlyByteBuf buf) {
            buf.writeBlockPos(pos);
            buf.writeVarInt(number);
        }

        public void handle(Supplier<NetworkEvent.Context> ctx) {
            ServerPlayer sender = ctx.get().getSender();
            // No ownership check is made for this block: any sender within near() and within
            // squared distance 64 of the block's centre, meaning 8 blocks, may change the number.
            if (sender != null && near(sender, pos)
                    && sender.level().getBlockEntity(pos) instanceof NumberedZoneSource source
                    && sender.distanceToSqr(net.minecraft.world.phys.Vec3.atCenterOf(pos)) <= 64) {
                // The number goes to setNumber exactly as decoded; this handler applies no range
                // check of its own.
                source.setNumber(number);
            }
            ctx.get().setPacketHandled(true);
        }
    }

    /** Client &rarr; server: configure a dragon scale dispenser. */
    public record SetDispenser(BlockPos pos, ScaleReach reach, ScaleTrigger trigger, int radius, int cooldown) {

        /**
         * Both enums travel as ordinals, so reordering ScaleReach or ScaleTrigger constants
         * changes how existing messages are read.
         */
        public SetDispenser(FriendlyByteBuf buf) {
            this(buf.readBlockPos(), buf.readEnum(ScaleReach.class), buf.readEnum(ScaleTrigger.class),
                    buf.readVarInt(), buf.readVarInt());
        }

        public void encode(FriendlyByteBuf buf) {
            buf.writeBlockPos(pos);
            buf.writeEnum(reach);
            buf.writeEnum(trigger);
            buf.writeVarInt(radius);
            buf.writeVarInt(cooldown);
        }

        public void handle(Supplier<NetworkEvent.Context> ctx) {
            ServerPlayer sender = ctx.get().getSender();
            // Uses the same 8-block check to the block's centre as SetStandNumber, with no owner
            // check. Radius and cooldown reach configure as sent, and any limits are configure's
            // to apply.
            if (sender != null && near(sender, pos)
                    && sender.level().getBlockEntity(pos) instanceof DragonScaleDispenserBlockEntity dispenser
                    && sender.distanceToSqr(net.minecraft.world.phys.Vec3.atCenterOf(pos)) <= 64) {
                dispenser.configure(reach, trigger, radius, cooldown);
            }
            ctx.get().setPacketHandled(true);
        }
    }

    /** Client &rarr; server: hop to the next or the previous stand. */
    public record HopStand(int direction) {

        /**
         * readByte returns a signed byte widened to int, while writeByte keeps only the low 8
         * bits. A direction of 200 is therefore written as 0xC8 and read back as -56.
         */
        public HopStand(FriendlyByteBuf buf) {
            this(buf.readByte());
        }

        public void encode(FriendlyByteBuf buf) {
            buf.writeByte(direction);
        }

        public void handle(Supplier<NetworkEvent.Context> ctx) {
            ServerPlayer sender = ctx.get().getSender();
            // Only the sign counts: one stand back or one forward.
            if (sender != null && direction != 0) {
                // Any positive value hops forward one stand and any negative value hops back one.
                // For example, 5 becomes 1 and -3 becomes -1, while 0 is ignored entirely.
                StandHop.hop(sender, direction > 0 ? 1 : -1);
            }
            ctx.get().setPacketHandled(true);
        }
    }

    /** Client &rarr; server: a setting or order given at a bracket board. */
    public record BoardOrder(BlockPos pos, BoardOrder.Action action, BlockPos horn, String name, int value) {
        /**
         * Actions travel as their ordinals, so inserting or reordering constants changes what an
         * existing client's order means.
         */
        public enum Action {
            RENAME, ADVANCING, SECTIONS, RANDOM, DRAW, APPROVE, REJECT, MOVE
        }

        public BoardOrder(FriendlyByteBuf buf) {
            // Every action carries all five fields; actions that do not need the horn, name or
            // value still send them.
            this(buf.readBlockPos(), buf.readEnum(Action.class), buf.readBlockPos(),
                    buf.readUtf(MAX_ORDER_NAME), buf.readVarInt());
        }

        public void encode(FriendlyByteBuf buf) {
            buf.writeBlockPos(pos);
            buf.writeEnum(action);
            buf.writeBlockPos(horn);
            buf.writeUtf(name, MAX_ORDER_NAME);
            buf.writeVarInt(value);
        }

        public void handle(Supplier<NetworkEvent.Context> ctx) {
            ServerPlayer sender = ctx.get().getSender();
            // The board is checked by type only, because the switch works through Brackets keyed
            // by the board position. The reach limit is REACH_SQ to the block's centre, which is 8
            // blocks.
            if (sender != null && near(sender, pos)
                    && sender.level().getBlockEntity(pos) instanceof net.lorrotix.berksheeplesson.block.entity.BracketBoardBlockEntity
                    && sender.distanceToSqr(net.minecraft.world.phys.Vec3.atCenterOf(pos)) <= REACH_SQ) {
                ServerLevel level = sender.serverLevel();
                net.lorrotix.berksheeplesson.race.Brackets brackets =
                        net.lorrotix.berksheeplesson.race.Brackets.get(level);
                java.util.UUID by = sender.getUUID();
                // Name feeds RENAME. The value is a count for ADVANCING and SECTIONS and an on/off
                // switch for RANDOM, where any non-zero value means true, and it goes to
                // moveSection for MOVE. The horn position identifies the entrant for APPROVE,
                // REJECT and MOVE. Each branch returns whether Brackets accepted the order.
                boolean done = switch (action) {
                    case RENAME -> brackets.rename(pos, by, name);
                    case ADVANCING -> brackets.setAdvancing(pos, by, value);
                    case SECTIONS -> brackets.setSections(pos, by, value);
                    case RANDOM -> brackets.setRandomDraw(pos, by, value != 0);
                    case DRAW -> brackets.draw(level, pos, by);
                    case APPROVE -> brackets.approve(level, pos, by, horn);
                    case REJECT -> brackets.reject(pos, by, horn);
                    case MOVE -> brackets.moveSection(pos, by, horn, value);
                };
                // Every refusal, whatever the action, produces the same generic bracket message.
                if (!done) {
                    sender.displayClientMessage(
                            Component.translatable("message.berksheepmod.bracket.refused"), true);
                }
                // The board view is re-sent whether or not the order succeeded, so the client's
                // menu always ends up showing the server's state.
                sendBoardSync(sender, level, pos);
                ctx.get().setPacketHandled(true);
                return;
            }
            ctx.get().setPacketHandled(true);
        }
    }

    /** Client &rarr; server: pass the carried sheep to a teammate in range. */
    public record PassSheep() {
        public PassSheep(FriendlyByteBuf buf) {
            this();
        }

        public void encode(FriendlyByteBuf buf) {
        }

        public void handle(Supplier<NetworkEvent.Context> ctx) {
            ServerPlayer sender = ctx.get().getSender();
            // PassSheep has no position and no distance check; the only guard is that a sender
            // exists.
            if (sender == null) { ctx.get().setPacketHandled(true); return; }
            ServerLevel level = sender.serverLevel();
            // Team lookup falls back: Races.teamOf is tried first, and only when it yields an
            // empty pattern does the level roster's team apply.
            TeamPattern team = Races.teamOf(level, sender.getUUID());
            if (team.isEmpty()) team = RaceRoster.get(level).teamOf(sender.getUUID());
            RaceConfig config = Races.configFor(level, sender.getUUID());
            // When no race config applies to the sender, the pass range comes from
            // RaceConfig.DEFAULT.
            int range = config == null
                    ? RaceConfig.DEFAULT.passRange()
                    : config.passRange();
            // passToTeammate returns the player who received the sheep, or null when nobody took
            // it.
            net.minecraft.world.entity.player.Player took =
                    net.lorrotix.berksheeplesson.carry.CarryHandler.passToTeammate(sender, team, range);
            if (took == null) {
                // The range is passed as a translation argument, so the refusal message can state
                // how far the pass could reach.
                sender.displayClientMessage(
                        Component.translatable("message.berksheepmod.pass.nobody", range), true);
            } else {
                sender.displayClientMessage(Component.translatable(
                        "message.berksheepmod.pass.gave", took.getDisplayName()), true);
            }
            ctx.get().setPacketHandled(true);
        }
    }

    /** Client &rarr; server: fire a volley from the sender's artillery sight. */
    public record Volley() {
        public Volley(FriendlyByteBuf buf) { this(); }

        public void encode(FriendlyByteBuf buf) { }

        /**
         * Beyond a present sender, all checks on whether a volley may fire happen inside
         * ArtillerySightItem.volleyFrom.
         */
        public void handle(Supplier<NetworkEvent.Context> ctx) {
            ServerPlayer sender = ctx.get().getSender();
            if (sender != null) {
                ArtillerySightItem.volleyFrom(sender);
            }
            ctx.get().setPacketHandled(true);
        }
    }

    /** Client &rarr; server: an order given at a horn's menu. Depending on the
     *  action, {@code name} names a player, a race, a bracket, a victory or a
     *  banner on the shelf. */
    public record HornOrder(BlockPos pos, HornOrder.Action action, UUID target, String name) {
        /**
         * Sent by ordinal like the other enums, so constants must keep their order. Each action is
         * routed by handle() to one of several helpers.
         */
        public enum Action { HEIR, DEMOTE, BAN, UNBAN, CLAIM, RACE_NAME, APPLY, LEAVE_BRACKET,
            VICTORY, SAVE_BANNER, LOAD_BANNER, STAMP_BANNER, READ_BANNER, FLY_BANNER,
            RECORD, PLAY_GHOSTS, CLEAR_GHOSTS,
            CAPTURE_BANNER, OPEN_TEAM, SHUT_TEAM, JOIN_BANNER, LEAVE_QUEUE,
            ACCEPT_MEMBER, REJECT_MEMBER }

        /** Stands for a target the client has no id for; the name is used instead. */
        public static final UUID UNKNOWN = new UUID(0, 0);

        public HornOrder(FriendlyByteBuf buf) {
            // The name is limited to MAX_ORDER_NAME on both write and read, and the UUID is always
            // present even for actions that only use the name.
            this(buf.readBlockPos(), buf.readEnum(Action.class),
                    buf.readUUID(), buf.readUtf(MAX_ORDER_NAME));
        }

        public void encode(FriendlyByteBuf buf) {
            buf.writeBlockPos(pos);
            buf.writeEnum(action);
            buf.writeUUID(target);
            buf.writeUtf(name, MAX_ORDER_NAME);
        }

        /**
         * Dispatch runs in order. CLAIM comes first. RACE_NAME, APPLY and LEAVE_BRACKET fall
         * through to race(). Everything else passes through the ghost branch, the roster-lock
         * gate, team(), shelf(), and finally the player-targeting actions. Every branch after the
         * horn guard ends by sending the sender a fresh HornSync.
         */
        public void handle(Supplier<NetworkEvent.Context> ctx) {
            ServerPlayer sender = ctx.get().getSender();
            if (sender != null && near(sender, pos)
                    && sender.level().getBlockEntity(pos) instanceof DragonHornBlockEntity horn
                    && atHorn(sender, pos)) { // see SetHornState.handle
                ServerLevel level = sender.serverLevel();
                java.util.UUID actor = sender.getUUID();

                // CLAIM skips every other branch. Whether the claim is allowed is decided by
                // horn.claim; a refused claim shows no message, but the menu is still re-synced.
                if (action == Action.CLAIM) {
                    if (horn.claim(actor, sender.getGameProfile().getName())) {
                        sender.displayClientMessage(
                                Component.translatable("message.berksheepmod.horn.claimed"), true);
                    }
                    sendHornSync(sender, level, horn);
                    ctx.get().setPacketHandled(true);
                    return;
                }

                if (action != Action.RACE_NAME
                        && action != Action.APPLY && action != Action.LEAVE_BRACKET) {
                    // Ghost actions are handled before the roster-lock gate, so recording and
                    // playback still work while the roster is locked.
                    if (action == Action.RECORD || action == Action.PLAY_GHOSTS
                            || action == Action.CLEAR_GHOSTS) {
                        ghosts(sender, horn, actor, level);
                        sendHornSync(sender, level, horn);
                        ctx.get().setPacketHandled(true);
                        return;
                    }
                    // Nothing that puts someone on a team may happen while the roster is locked.
                    if ((action == Action.LOAD_BANNER || action == Action.READ_BANNER
                            || action == Action.JOIN_BANNER || action == Action.ACCEPT_MEMBER)
                            && net.lorrotix.berksheeplesson.race.Races.rosterLocked(level, pos)) {
                        // Only LOAD_BANNER, READ_BANNER, JOIN_BANNER and ACCEPT_MEMBER are stopped
                        // here. Saving, stamping, flying and capturing banners, as well as opening
                        // or shutting a team, leaving a queue and rejecting a member, still run
                        // while the roster is locked.
                        sender.displayClientMessage(Component.translatable(
                                "message.berksheepmod.race.roster_locked"), true);
                        sendHornSync(sender, level, horn);
                        ctx.get().setPacketHandled(true);
                        return;
                    }
                    if (action == Action.VICTORY || action == Action.SAVE_BANNER
                            || action == Action.LOAD_BANNER || action == Action.STAMP_BANNER
                            || action == Action.READ_BANNER || action == Action.FLY_BANNER) {
                        // These six actions all work on the sender's team or on a saved banner;
                        // see team().
                        team(sender, horn, actor, level);
                        sendHornSync(sender, level, horn);
                        ctx.get().setPacketHandled(true);
                        return;
                    }
                    if (action == Action.CAPTURE_BANNER || action == Action.OPEN_TEAM
                            || action == Action.SHUT_TEAM || action == Action.JOIN_BANNER
                            || action == Action.LEAVE_QUEUE || action == Action.ACCEPT_MEMBER
                            || action == Action.REJECT_MEMBER) {
                        // These seven actions all act on a banner already stored on the shelf,
                        // which is looked up by name in shelf().
                        shelf(sender, horn, actor, level);
                        sendHornSync(sender, level, horn);
                        ctx.get().setPacketHandled(true);
                        return;
                    }

                    // Only HEIR, DEMOTE, BAN and UNBAN reach this point. Each needs a concrete
                    // player, resolved from the sent UUID or, failing that, from the name.
                    GameProfile who = resolve(sender, target, name);
                    if (who == null) {
                        // The name matches nobody the server knows.
                        sender.displayClientMessage(Component.translatable(
                                "message.berksheepmod.horn.unknown_player", name), true);
                        sendHornSync(sender, level, horn); // put the real state back on the name box
                        ctx.get().setPacketHandled(true);
                        return;
                    }
                    // The same setter serves both directions: HEIR and BAN pass true, while DEMOTE
                    // and UNBAN pass false. The default branch only makes the switch expression
                    // total.
                    boolean done = switch (action) {
                        case HEIR -> horn.setHeir(actor, who.getId(), who.getName(), true);
                        case DEMOTE -> horn.setHeir(actor, who.getId(), who.getName(), false);
                        case BAN -> horn.setBanned(level, actor, who.getId(), who.getName(), true);
                        case UNBAN -> horn.setBanned(level, actor, who.getId(), who.getName(), false);
                        default -> false;
                    };
                    if (!done) {
                        sender.displayClientMessage(
                                Component.translatable("message.berksheepmod.horn.refused"), true);
                    } else {
                        // The roster is broadcast only when the change went through; a refusal
                        // leaves other clients untouched.
                        sendRoster(level); // someone's colours may have changed
                    }
                    sendHornSync(sender, level, horn);
                    ctx.get().setPacketHandled(true);
                    return;
                }

                race(sender, horn, actor);
                sendHornSync(sender, level, horn);
                ctx.get().setPacketHandled(true);
                return;
            }
            ctx.get().setPacketHandled(true);
        }

        /** Victory, the saved banners, the cloth. */
        private void team(ServerPlayer sender, DragonHornBlockEntity horn,
                          UUID actor, ServerLevel level) {
            switch (action) {
                // VICTORY: setVictory returns false for any refusal, and every refusal is reported
                // as not_leader.
                case VICTORY -> sender.displayClientMessage(horn.setVictory(level, actor, name)
                        ? Component.translatable("message.berksheepmod.team.victory_set")
                        : Component.translatable("message.berksheepmod.team.not_leader"), true);
                case SAVE_BANNER -> {
                    // SAVE_BANNER: a null from mine() has already told the sender why, so the case
                    // ends silently. Otherwise the shelf's store result decides between saved and
                    // refused.
                    TeamBanners.Banner banner = mine(sender, horn, actor, level);
                    if (banner == null) return;
                    boolean kept = TeamBanners.get(level).store(banner);
                    sender.displayClientMessage(kept
                            ? Component.translatable("message.berksheepmod.team.banner_saved", banner.name())
                            : Component.translatable("message.berksheepmod.team.banner_refused"), true);
                }
                case LOAD_BANNER -> {
                    // LOAD_BANNER: the banner is looked up by the order's name field, and a
                    // missing one is reported by that name.
                    TeamBanners.Banner banner = TeamBanners.get(level).named(name);
                    if (banner == null) {
                        sender.displayClientMessage(Component.translatable(
                                "message.berksheepmod.team.no_banner", name), true);
                        return;
                    }
                    adopt(sender, horn, level, banner);
                }
                case STAMP_BANNER -> {
                    // STAMP_BANNER: an empty stack means nothing usable is held, and that check
                    // comes before the leadership check inside mine().
                    net.minecraft.world.item.ItemStack cloth = net.lorrotix.berksheeplesson.race.BannerStamp.inHand(sender);
                    if (cloth.isEmpty()) {
                        sender.displayClientMessage(
                                Component.translatable("message.berksheepmod.team.no_cloth"), true);
                        return;
                    }
                    TeamBanners.Banner banner = mine(sender, horn, actor, level);
                    if (banner == null) return;
                    // stamp writes into the held stack itself, which is why the open container is
                    // re-broadcast afterwards.
                    net.lorrotix.berksheeplesson.race.BannerStamp.stamp(cloth, banner);
                    // The stack in hand was edited; push the change to the client.
                    sender.containerMenu.broadcastChanges();
                    sender.displayClientMessage(Component.translatable(
                            "message.berksheepmod.team.banner_stamped", banner.name()), true);
                }
                case READ_BANNER -> {
                    // READ_BANNER: the banner is read from the held item. A null result is
                    // reported as blank cloth, and anything else is adopted exactly as LOAD_BANNER
                    // would adopt a shelf banner.
                    TeamBanners.Banner banner = net.lorrotix.berksheeplesson.race.BannerStamp.read(
                            net.lorrotix.berksheeplesson.race.BannerStamp.inHand(sender));
                    if (banner == null) {
                        sender.displayClientMessage(
                                Component.translatable("message.berksheepmod.team.blank_cloth"), true);
                        return;
                    }
                    adopt(sender, horn, level, banner);
                }
                case FLY_BANNER -> {
                    net.minecraft.world.item.ItemStack cloth = net.lorrotix.berksheeplesson.race.BannerStamp.inHand(sender);
                    if (cloth.isEmpty()) {
                        sender.displayClientMessage(
                                Component.translatable("message.berksheepmod.team.no_cloth"), true);
                        return;
                    }
                    net.lorrotix.berksheeplesson.race.BannerDesign design =
                            net.lorrotix.berksheeplesson.race.BannerStamp.designOf(cloth);
                    // FLY_BANNER: the horn decides leadership through setDesign. On refusal
                    // nothing on the shelf changes.
                    if (!horn.setDesign(level, actor, design)) {
                        sender.displayClientMessage(
                                Component.translatable("message.berksheepmod.team.not_leader"), true);
                        return;
                    }
                    // Keep the shelf's copies of this team, led by the sender, in step with the new flag.
                    net.lorrotix.berksheeplesson.race.TeamBanners shelf =
                            net.lorrotix.berksheeplesson.race.TeamBanners.get(level);
                    net.lorrotix.berksheeplesson.race.TeamPattern side = horn.teamOf(level, actor);
                    // Only banners for the same team pattern that this sender leads follow the new
                    // design. For example, with shelf banners A (team T, led by the sender), B (T,
                    // another leader) and C (team U, led by the sender), only A changes.
                    for (net.lorrotix.berksheeplesson.race.TeamBanners.Banner kept : shelf.all()) {
                        if (kept.team().equals(side) && kept.ledBy(actor)) {
                            shelf.setDesign(kept.name(), design);
                        }
                    }
                    // An empty design counts as clearing the flag, so stamping from blank cloth
                    // removes it.
                    sender.displayClientMessage(Component.translatable(design.isEmpty()
                            ? "message.berksheepmod.team.flag_cleared"
                            : "message.berksheepmod.team.flag_set"), true);
                }
                default -> {
                }
            }
        }

        /** The sender's team on this horn as a shelf banner &mdash; only if they
         *  lead it, and only while it has a team and a name. */
        @Nullable
        private net.lorrotix.berksheeplesson.race.TeamBanners.Banner mine(
                ServerPlayer sender, DragonHornBlockEntity horn, UUID actor, ServerLevel level) {
            // info is null when the horn has no record for the sender's team, and that case is
            // reported the same way as not being its leader.
            net.lorrotix.berksheeplesson.race.TeamPattern team = horn.teamOf(level, actor);
            DragonHornBlockEntity.TeamInfo info = horn.infoOf(team);
            if (info == null || !info.leader().equals(actor)) {
                sender.displayClientMessage(
                        Component.translatable("message.berksheepmod.team.not_leader"), true);
                return null;
            }
            // A blank name in the order falls back to the team's own name on the horn. The result
            // passes through TeamBanners.trim, and if it is still blank, or if the sender has no
            // team, the banner is refused.
            String banner = net.lorrotix.berksheeplesson.race.TeamBanners
                    .trim(name.isBlank() ? info.name() : name);
            if (banner.isBlank() || team.isEmpty()) {
                sender.displayClientMessage(
                        Component.translatable("message.berksheepmod.team.banner_refused"), true);
                return null;
            }
            // Members come from the level roster for this horn's position and team. An online
            // member is listed by profile name, and an offline one by the first 8 characters of
            // their UUID, so 0a1b2c3d-… becomes 0a1b2c3d.
            java.util.List<UUID> members = RaceRoster.get(level).team(pos, team);
            java.util.List<String> names = new java.util.ArrayList<>(members.size());
            for (UUID member : members) {
                net.minecraft.server.level.ServerPlayer online =
                        level.getServer().getPlayerList().getPlayer(member);
                names.add(online == null ? member.toString().substring(0, 8)
                        : online.getGameProfile().getName());
            }
            // The sender is recorded as the banner's leader, alongside the horn's current victory,
            // design and open flag for the team.
            return new net.lorrotix.berksheeplesson.race.TeamBanners.Banner(banner, team,
                    info.victory(), actor, members, names, info.design(), info.open());
        }

        // ---- the shelf: teams saved as banners ----------------------------------

        /** Orders on a banner saved on the shelf: capture its flag, open or shut
         *  it, join it or leave its queue, and answer the queue. */
        private void shelf(ServerPlayer sender, DragonHornBlockEntity horn,
                           UUID actor, ServerLevel level) {
            net.lorrotix.berksheeplesson.race.TeamBanners shelf =
                    net.lorrotix.berksheeplesson.race.TeamBanners.get(level);
            // Every shelf action starts with a lookup by the order's name; an unknown name stops
            // it with no_banner.
            net.lorrotix.berksheeplesson.race.TeamBanners.Banner banner = shelf.named(name);
            if (banner == null) {
                sender.displayClientMessage(Component.translatable(
                        "message.berksheepmod.team.no_banner", name), true);
                return;
            }

            // CAPTURE_BANNER, OPEN_TEAM, SHUT_TEAM, ACCEPT_MEMBER and REJECT_MEMBER need the
            // sender to lead the banner. JOIN_BANNER and LEAVE_QUEUE are open to anyone.
            boolean mine = banner.ledBy(actor);
            if ((action == Action.CAPTURE_BANNER || action == Action.OPEN_TEAM
                    || action == Action.SHUT_TEAM || action == Action.ACCEPT_MEMBER
                    || action == Action.REJECT_MEMBER) && !mine) {
                sender.displayClientMessage(
                        Component.translatable("message.berksheepmod.team.not_leader"), true);
                return;
            }
            switch (action) {
                case CAPTURE_BANNER -> {
                    net.minecraft.world.item.ItemStack cloth =
                            net.lorrotix.berksheeplesson.race.BannerStamp.inHand(sender);
                    if (cloth.isEmpty()) {
                        sender.displayClientMessage(
                                Component.translatable("message.berksheepmod.team.no_cloth"), true);
                        return;
                    }
                    net.lorrotix.berksheeplesson.race.BannerDesign design =
                            net.lorrotix.berksheeplesson.race.BannerStamp.designOf(cloth);
                    // The shelf's copy always changes; the horn's team changes only through
                    // mirror, when the sender's team here is the banner's team.
                    shelf.setDesign(banner.name(), design);
                    // If this is the sender's own team on this horn, change it there too.
                    mirror(horn, level, actor, banner, () -> horn.setDesign(level, actor, design));
                    sender.displayClientMessage(Component.translatable(
                            "message.berksheepmod.team.captured", banner.name()), true);
                }
                case OPEN_TEAM, SHUT_TEAM -> {
                    // OPEN_TEAM and SHUT_TEAM share one branch; the flag is true only for
                    // OPEN_TEAM, and it is written to the shelf and, when mirrored, to the horn.
                    boolean opened = action == Action.OPEN_TEAM;
                    shelf.setOpen(banner.name(), opened);
                    mirror(horn, level, actor, banner, () -> horn.setOpen(level, actor, opened));
                    sender.displayClientMessage(Component.translatable(opened
                            ? "message.berksheepmod.team.opened"
                            : "message.berksheepmod.team.shut", banner.name()), true);
                }
                case JOIN_BANNER -> join(sender, horn, actor, level, shelf, banner);
                // LEAVE_QUEUE: withdraw returns false when the sender was not waiting on this
                // banner.
                case LEAVE_QUEUE -> sender.displayClientMessage(shelf.withdraw(banner.name(), actor)
                        ? Component.translatable("message.berksheepmod.team.withdrawn", banner.name())
                        : Component.translatable("message.berksheepmod.team.not_waiting"), true);
                case ACCEPT_MEMBER -> {
                    // The order's target UUID names the applicant. accept returns the name they
                    // applied under, or null if they were not waiting.
                    String taken = shelf.accept(banner.name(), target);
                    if (taken == null) {
                        sender.displayClientMessage(
                                Component.translatable("message.berksheepmod.team.not_waiting"), true);
                        return;
                    }
                    // The shelf records the acceptance even when the applicant is offline, but
                    // signOn only puts them on the horn's team if they are online, and tellThem
                    // only reaches them if they are online.
                    signOn(horn, level, target, banner.team());
                    sender.displayClientMessage(Component.translatable(
                            "message.berksheepmod.team.accepted", taken, banner.name()), true);
                    tellThem(level, target,
                            Component.translatable("message.berksheepmod.team.you_are_in", banner.name()));
                    sendRoster(level);
                }
                case REJECT_MEMBER -> {
                    // REJECT_MEMBER removes the applicant from the queue through the same withdraw
                    // call the applicant would use themselves.
                    if (!shelf.withdraw(banner.name(), target)) {
                        sender.displayClientMessage(
                                Component.translatable("message.berksheepmod.team.not_waiting"), true);
                        return;
                    }
                    sender.displayClientMessage(Component.translatable(
                            "message.berksheepmod.team.rejected", banner.name()), true);
                    tellThem(level, target,
                            Component.translatable("message.berksheepmod.team.turned_down", banner.name()));
                }
                default -> {
                }
            }
        }

        /** Runs the change only when the sender's team on this horn is the banner's team. */
        private static void mirror(DragonHornBlockEntity horn, ServerLevel level,
                                   UUID actor, net.lorrotix.berksheeplesson.race.TeamBanners.Banner banner,
                                   Runnable onTheCard) {
            // Compares the sender's team on this horn with the banner's stored pattern. A sender
            // on another team, or on none, leaves the horn untouched.
            if (horn.teamOf(level, actor).equals(banner.team())) {
                onTheCard.run();
            }
        }

        /** Walk in, or at least walk up to the door. */
        private void join(ServerPlayer sender, DragonHornBlockEntity horn, UUID actor,
                          ServerLevel level,
                          net.lorrotix.berksheeplesson.race.TeamBanners shelf,
                          net.lorrotix.berksheeplesson.race.TeamBanners.Banner banner) {
            // shelf.apply decides the outcome from the banner's state, and the applicant's current
            // profile name is stored with any request.
            net.lorrotix.berksheeplesson.race.TeamBanners.Join outcome =
                    shelf.apply(banner.name(), actor, sender.getGameProfile().getName());
            // The switch covers all six Join outcomes with no default, so adding a constant to
            // Join will not compile until it gets a message here.
            Component line = switch (outcome) {
                case JOINED -> Component.translatable("message.berksheepmod.team.walked_in", banner.name());
                case ASKED -> Component.translatable("message.berksheepmod.team.asked", banner.name());
                case ALREADY_ON_IT -> Component.translatable("message.berksheepmod.team.already_on_it", banner.name());
                case ALREADY_ASKED -> Component.translatable("message.berksheepmod.team.already_asked", banner.name());
                case QUEUE_FULL -> Component.translatable("message.berksheepmod.team.queue_full", banner.name());
                case NO_SUCH_TEAM -> Component.translatable("message.berksheepmod.team.no_banner", banner.name());
            };
            sender.displayClientMessage(line, true);

            // Only an ASKED outcome notifies the leader, and that message goes to chat rather than
            // the action bar.
            if (outcome == net.lorrotix.berksheeplesson.race.TeamBanners.Join.ASKED) {
                // The captain only hears about it if they happen to be online.
                tellThem(level, banner.leader(), Component.translatable(
                        "message.berksheepmod.team.someone_asked", sender.getDisplayName(), banner.name()));
                return;
            }
            // Only JOINED changes the horn's team and broadcasts the roster; every other outcome
            // ends after the message.
            if (outcome != net.lorrotix.berksheeplesson.race.TeamBanners.Join.JOINED) return;
            signOn(horn, level, actor, banner.team());
            sendRoster(level);
        }

        /** Put a player on the team at this horn. */
        private static void signOn(DragonHornBlockEntity horn, ServerLevel level,
                                   UUID player, net.lorrotix.berksheeplesson.race.TeamPattern team) {
            // Only players who are online are signed on.
            if (level.getServer().getPlayerList().getPlayer(player) == null) return;
            // The team pattern comes from the banner, so the player joins whichever team that
            // banner was saved for.
            horn.joinTeam(level, player, team);
        }

        private static void tellThem(ServerLevel level, UUID who, Component line) {
            // Uses the chat line (overlay false) rather than the action bar, so the message stays
            // in the recipient's chat history; an offline player gets nothing.
            ServerPlayer them = level.getServer().getPlayerList().getPlayer(who);
            if (them != null) them.displayClientMessage(line, false);
        }

        /** Push a stored banner onto the horn in front of you, in one call. */
        private void adopt(ServerPlayer sender, DragonHornBlockEntity horn,
                           ServerLevel level, net.lorrotix.berksheeplesson.race.TeamBanners.Banner banner) {
            // adoptBanner returns a count: a negative value means the banner's colours were
            // refused, and zero or more is the number of players signed on.
            int signed = horn.adoptBanner(level, banner);
            // Message choice: -1 gives banner_colours. A count of 0 on an unnamed horn gives
            // banner_unnamed. Any other count, including 0 on a named horn, gives banner_loaded,
            // with the count as its second argument.
            sender.displayClientMessage(signed < 0
                    ? Component.translatable("message.berksheepmod.team.banner_colours")
                    : signed == 0 && !horn.named()
                    ? Component.translatable("message.berksheepmod.team.banner_unnamed", banner.name())
                    : Component.translatable("message.berksheepmod.team.banner_loaded",
                            banner.name(), signed), true);
            // The roster is broadcast for any non-negative count, even 0, because the banner was
            // still adopted.
            if (signed >= 0) sendRoster(level); // the roster may have changed
        }

        /** Edits to the race itself: its name and its bracket. Only for those
         *  who may edit the horn's rules. */
        private void race(ServerPlayer sender, DragonHornBlockEntity horn, UUID actor) {
            // The permission check covers all three race actions, so leaving a bracket also needs
            // rule rights.
            if (!horn.mayEditRules(actor)) {
                sender.displayClientMessage(
                        Component.translatable("message.berksheepmod.horn.not_yours"), true);
                return;
            }
            ServerLevel level = sender.serverLevel();
            switch (action) {
                case RACE_NAME -> {
                    // A refused rename shows no message; the caller's HornSync re-sends the
                    // current name.
                    if (horn.setRaceName(actor, name)) {
                        sender.displayClientMessage(Component.translatable(
                                "message.berksheepmod.horn.race_named", horn.raceName()), true);
                    }
                }
                // Brackets.apply takes the horn's current race name and the bracket name from the
                // order. The switch covers its four outcomes without a default.
                case APPLY -> sender.displayClientMessage(switch (
                        net.lorrotix.berksheeplesson.race.Brackets.apply(level, pos, horn.raceName(), name)) {
                    case SENT -> Component.translatable("message.berksheepmod.bracket.applied", name);
                    case ALREADY_IN -> Component.translatable("message.berksheepmod.bracket.already");
                    case NEEDS_NAME -> Component.translatable("message.berksheepmod.bracket.needs_name");
                    case NO_SUCH_BRACKET -> Component.translatable("message.berksheepmod.bracket.no_such", name);
                }, true);
                case LEAVE_BRACKET -> {
                    // Withdrawal is keyed by the horn's position, and the confirmation is shown
                    // whether or not the horn was entered.
                    net.lorrotix.berksheeplesson.race.Brackets.get(level).withdraw(pos);
                    sender.displayClientMessage(
                            Component.translatable("message.berksheepmod.bracket.left"), true);
                }
                default -> {
                }
            }
        }

        /** The horn's ghost recorder: toggle recording or playback, or clear it.
         *  Only for those who may edit the horn's rules. */
        private void ghosts(ServerPlayer sender, DragonHornBlockEntity horn, UUID actor, ServerLevel level) {
            if (!horn.mayEditRules(actor)) {
                sender.displayClientMessage(
                        Component.translatable("message.berksheepmod.horn.not_yours"), true);
                return;
            }
            Ghosts ghosts = Ghosts.get(level);
            switch (action) {
                case RECORD -> {
                    // Each RECORD order flips the armed state: armed becomes disarmed and the
                    // other way round.
                    boolean armed = !ghosts.armed(pos);
                    ghosts.setArmed(pos, armed);
                    sender.displayClientMessage(Component.translatable(armed
                            ? "message.berksheepmod.ghost.armed"
                            : "message.berksheepmod.ghost.disarmed"), true);
                }
                case PLAY_GHOSTS -> {
                    // Playback also toggles. Turning it on sends nothing here, and turning it off
                    // sends an empty take so clients drop this horn's ghosts.
                    boolean playing = !ghosts.playing(pos);
                    ghosts.setPlaying(pos, playing);
                    sender.displayClientMessage(Component.translatable(playing
                            ? "message.berksheepmod.ghost.playing"
                            : "message.berksheepmod.ghost.stopped"), true);
                    // Playback off: clear this horn's ghosts on the clients.
                    if (!playing) sendGhosts(level, pos, Ghosts.Take.NONE);
                }
                case CLEAR_GHOSTS -> {
                    // Clearing sends the same empty take, so clients in the dimension lose the
                    // ghosts at once.
                    ghosts.clear(pos);
                    sendGhosts(level, pos, Ghosts.Take.NONE);
                    sender.displayClientMessage(
                            Component.translatable("message.berksheepmod.ghost.cleared"), true);
                }
                default -> {
                }
            }
        }

        /** Find who a click placed on a horn means. A resolved id is trusted;
         *  a name only counts if a live player wears it, or the profile cache
         *  ever met them. */
        @Nullable
        private static GameProfile resolve(ServerPlayer sender, UUID id, String name) {
            // Without a server, nobody can be resolved, and handle() reports the name as unknown.
            MinecraftServer server = sender.getServer();
            if (server == null) return null;
            if (!UNKNOWN.equals(id)) {
                // An online player's own profile is preferred over the sent name.
                ServerPlayer online = server.getPlayerList().getPlayer(id);
                // When the player is offline, the sent name is paired with the sent UUID
                // unchanged.
                return online != null ? online.getGameProfile() : new GameProfile(id, name);
            }
            // A blank name with an unknown id cannot match anyone.
            if (name.isBlank()) return null;
            ServerPlayer online = server.getPlayerList().getPlayerByName(name);
            if (online != null) return online.getGameProfile();
            // The profile cache resolves any player name it has ever met, online or not.
            return server.getProfileCache() == null ? null
                    : server.getProfileCache().get(name).orElse(null);
        }
    }

    /** Client &rarr; server: a team order at a horn &mdash; promote, remove or rename. */
    public record TeamOrder(BlockPos pos, TeamOrder.Action action, UUID target, String name) {
        /**
         * Sent by ordinal, like the other action enums.
         */
        public enum Action { PROMOTE, REMOVE, RENAME }

        public TeamOrder(FriendlyByteBuf buf) {
            this(buf.readBlockPos(), buf.readEnum(Action.class),
                    buf.readUUID(), buf.readUtf(MAX_TEAM_NAME));
        }

        public void encode(FriendlyByteBuf buf) {
            buf.writeBlockPos(pos);
            buf.writeEnum(action);
            buf.writeUUID(target);
            buf.writeUtf(name, MAX_TEAM_NAME);
        }

        /**
         * Uses the same guard chain as the other horn orders. Whether the actor may promote,
         * remove or rename is left to the horn's methods, whose results are not read here.
         */
        public void handle(Supplier<NetworkEvent.Context> ctx) {
            ServerPlayer sender = ctx.get().getSender();
            if (sender != null && near(sender, pos)
                    && sender.level().getBlockEntity(pos) instanceof DragonHornBlockEntity horn
                    && atHorn(sender, pos)) { // see SetHornState.handle
                ServerLevel level = sender.serverLevel();
                UUID actor = sender.getUUID();
                // Renaming stays allowed while the roster is locked.
                if (action != Action.RENAME && Races.rosterLocked(level, pos)) {
                    sender.displayClientMessage(
                            Component.translatable("message.berksheepmod.race.roster_locked"), true);
                    ctx.get().setPacketHandled(true);
                    return;
                }
                // A plain switch statement on the enum: a new constant added without a case here
                // would simply do nothing.
                switch (action) {
                    case PROMOTE -> horn.promote(level, actor, target);
                    case REMOVE -> horn.removeMember(level, actor, target);
                    case RENAME -> horn.rename(level, actor, name);
                }
                // The roster is broadcast after every accepted order, whether or not the horn
                // actually changed anything.
                sendRoster(level);
            }
            ctx.get().setPacketHandled(true);
        }
    }

    // ---- clientbound: sync the menu to the player who opened it --------------

    /** The horn menu's state as seen by one viewer. */
    public record HornSync(BlockPos pos, DragonHornMenu.Perms perms, DragonHornMenu.BracketView bracket,
                           DragonHornMenu.PrizeInfo prize, List<DragonHornMenu.BannerView> banners,
                           Ghosts.Info ghosts) {

        /**
         * Fields are read in encode's order: position, permissions, bracket, prize, the shelf
         * list, then ghost info.
         */
        public HornSync(FriendlyByteBuf buf) {
            this(buf.readBlockPos(), DragonHornMenu.Perms.decode(buf),
                    DragonHornMenu.BracketView.decode(buf),
                    DragonHornMenu.PrizeInfo.decode(buf), readShelf(buf),
                    Ghosts.Info.decode(buf));
        }

        private static List<DragonHornMenu.BannerView> readShelf(FriendlyByteBuf buf) {
            int n = Math.min(buf.readVarInt(), 64); // capped against an oversized count
            List<DragonHornMenu.BannerView> shelf = new ArrayList<>(n);
            for (int i = 0; i < n; i++) shelf.add(DragonHornMenu.BannerView.decode(buf));
            return shelf;
        }

        public void encode(FriendlyByteBuf buf) {
            buf.writeBlockPos(pos);
            perms.encode(buf);
            bracket.encode(buf);
            prize.encode(buf);
            // The size is written unclipped; the reader caps the count it accepts at 64.
            buf.writeVarInt(banners.size());
            banners.forEach(banner -> banner.encode(buf));
            ghosts.encode(buf);
        }

        /**
         * Payloads are handed to client code inside a nested supplier, so the client-only
         * ClientMenus class is only touched when DistExecutor runs on the client.
         */
        public void handle(Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ClientMenus.acceptHorn(pos, perms, bracket, prize, banners, ghosts)));
            ctx.get().setPacketHandled(true);
        }
    }

    /** The banner design flown by each sheep. */
    public record FlagSync(Map<UUID, net.lorrotix.berksheeplesson.race.BannerDesign> flags) {

        public FlagSync(FriendlyByteBuf buf) {
            this(read(buf));
        }

        private static Map<UUID, net.lorrotix.berksheeplesson.race.BannerDesign> read(FriendlyByteBuf buf) {
            // No cap is applied to the count. A LinkedHashMap keeps the sent order, and a repeated
            // sheep UUID keeps only its last design.
            int n = buf.readVarInt();
            Map<UUID, net.lorrotix.berksheeplesson.race.BannerDesign> flags = new java.util.LinkedHashMap<>();
            for (int i = 0; i < n; i++) {
                UUID sheep = buf.readUUID();
                flags.put(sheep, net.lorrotix.berksheeplesson.race.BannerDesign.decode(buf));
            }
            return flags;
        }

        public void encode(FriendlyByteBuf buf) {
            buf.writeVarInt(flags.size());
            // Each entry is written as a UUID followed by its design, matching read's loop.
            flags.forEach((sheep, design) -> { buf.writeUUID(sheep); design.encode(buf); });
        }

        public void handle(Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> net.lorrotix.berksheeplesson.race.client.ClientFlags.accept(flags)));
            ctx.get().setPacketHandled(true);
        }
    }

    /** The horn's recordings, whole, after every change to them. */
    public record GhostSync(BlockPos horn, Ghosts.Take take) {

        public GhostSync(FriendlyByteBuf buf) {
            // The take's own decode reads the rest of the message; the empty take sent by the
            // horn's ghost orders travels the same way.
            this(buf.readBlockPos(), Ghosts.Take.decode(buf));
        }

        public void encode(FriendlyByteBuf buf) {
            buf.writeBlockPos(horn);
            take.encode(buf);
        }

        public void handle(Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> net.lorrotix.berksheeplesson.race.client.ClientGhosts.accept(horn, take)));
            ctx.get().setPacketHandled(true);
        }
    }

    /** The server's forecast and its hour of the day &mdash; the whole sky. */
    public record SkySync(RaceWeather weather, RaceTime time) {

        public SkySync(FriendlyByteBuf buf) {
            // Both values travel as enum ordinals, so the constant order of RaceWeather and
            // RaceTime must match on both sides.
            this(buf.readEnum(RaceWeather.class), buf.readEnum(RaceTime.class));
        }

        public void encode(FriendlyByteBuf buf) {
            buf.writeEnum(weather);
            buf.writeEnum(time);
        }

        public void handle(Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> net.lorrotix.berksheeplesson.race.client.ClientSky.accept(weather, time)));
            ctx.get().setPacketHandled(true);
        }
    }

    /** The bracket board menu's state as seen by one viewer. */
    public record BoardSync(BlockPos pos, net.lorrotix.berksheeplesson.race.menu.BracketBoardMenu.View view,
                            DragonHornMenu.PrizeInfo prize) {

        public BoardSync(FriendlyByteBuf buf) {
            this(buf.readBlockPos(),
                    net.lorrotix.berksheeplesson.race.menu.BracketBoardMenu.View.decode(buf),
                    DragonHornMenu.PrizeInfo.decode(buf));
        }

        public void encode(FriendlyByteBuf buf) {
            buf.writeBlockPos(pos);
            view.encode(buf);
            prize.encode(buf);
        }

        public void handle(Supplier<NetworkEvent.Context> ctx) {
            // Same client-only hand-off as HornSync, using fully qualified names.
            ctx.get().enqueueWork(() -> net.lorrotix.berksheeplesson.util.DistExecutor.unsafeRunWhenOn(
                    net.neoforged.api.distmarker.Dist.CLIENT,
                    () -> () -> ClientMenus.acceptBoard(pos, view, prize)));
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Built per viewer each time, because permissions, bracket view, prize and banners all depend
     * on the viewer's UUID. The banner list depends only on the level and the viewer, not on this
     * horn.
     */
    private static void sendHornSync(ServerPlayer to, ServerLevel level, DragonHornBlockEntity horn) {
        // Computed for this player each time: what they may touch, and what they would win.
        UUID viewer = to.getUUID();
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> to),
                new HornSync(horn.getBlockPos(), DragonHornMenu.permsOn(level, horn, viewer),
                        DragonHornMenu.bracketOn(level, horn, viewer),
                        DragonHornMenu.prizeOn(level, horn, viewer),
                        DragonHornMenu.bannersOn(level, viewer),
                        Ghosts.infoOn(level, horn.getBlockPos())));
    }

    /**
     * The board counterpart of sendHornSync. BoardOrder sends it after every accepted order,
     * refused or not.
     */
    private static void sendBoardSync(ServerPlayer to, ServerLevel level, BlockPos board) {
        UUID viewer = to.getUUID();
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> to),
                new BoardSync(board,
                        net.lorrotix.berksheeplesson.race.menu.BracketBoardMenu.viewOn(level, board, viewer),
                        net.lorrotix.berksheeplesson.race.menu.BracketBoardMenu.prizeOn(level, board, viewer)));
    }

    // ---- clientbound: sync everyone's team colours ---------------------------

    public record RosterSync(Map<UUID, RaceRoster.Colours> roster) {

        public RosterSync(FriendlyByteBuf buf) {
            this(read(buf));
        }

        private static Map<UUID, RaceRoster.Colours> read(FriendlyByteBuf buf) {
            int n = buf.readVarInt();
            // The capacity comes straight from the sent count. A repeated UUID overwrites its
            // earlier colours, and the map keeps the sent order.
            Map<UUID, RaceRoster.Colours> out = new LinkedHashMap<>(n);
            for (int i = 0; i < n; i++) out.put(buf.readUUID(), RaceRoster.Colours.decode(buf));
            return out;
        }

        public void encode(FriendlyByteBuf buf) {
            buf.writeVarInt(roster.size());
            // Written as UUID and colours pairs in the map's iteration order.
            roster.forEach((id, colours) -> { buf.writeUUID(id); colours.encode(buf); });
        }

        public void handle(Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ClientRoster.accept(roster)));
            ctx.get().setPacketHandled(true);
        }
    }

    // ---- clientbound: each rider's race state --------------------------------

    public record HudSync(RaceHud.State state) {

        public HudSync(FriendlyByteBuf buf) {
            this(RaceHud.State.decode(buf));
        }

        public void encode(FriendlyByteBuf buf) {
            state.encode(buf);
        }

        public void handle(Supplier<NetworkEvent.Context> ctx) {
            // ClientRaceHud.accept is called here with a State and, in ResultSync, with a Result,
            // so it handles both kinds of update.
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ClientRaceHud.accept(state)));
            ctx.get().setPacketHandled(true);
        }
    }

    public record ResultSync(RaceHud.Result result) {

        public ResultSync(FriendlyByteBuf buf) {
            this(RaceHud.Result.decode(buf));
        }

        public void encode(FriendlyByteBuf buf) {
            result.encode(buf);
        }

        public void handle(Supplier<NetworkEvent.Context> ctx) {
            // Results reach the same client HUD class as the running state, on the main thread
            // through enqueueWork.
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ClientRaceHud.accept(result)));
            ctx.get().setPacketHandled(true);
        }
    }

    // ---- clientbound: the zones to glow --------------------------------------

    public record ZoneSync(List<RaceZones.Glow> zones) {

        public ZoneSync(FriendlyByteBuf buf) {
            this(read(buf));
        }

        private static List<RaceZones.Glow> read(FriendlyByteBuf buf) {
            // No cap is applied to the count; the glows are read in the order they were written.
            int n = buf.readVarInt();
            List<RaceZones.Glow> out = new ArrayList<>(n);
            for (int i = 0; i < n; i++) out.add(RaceZones.Glow.decode(buf));
            return out;
        }

        public void encode(FriendlyByteBuf buf) {
            buf.writeVarInt(zones.size());
            zones.forEach(z -> z.encode(buf));
        }

        public void handle(Supplier<NetworkEvent.Context> ctx) {
            // The whole zone list is handed over at once; nothing in this handler merges it with
            // earlier lists.
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ClientZones.accept(zones)));
            ctx.get().setPacketHandled(true);
        }
    }

    /** Edits must come from a player near the block being edited, in a loaded chunk. */
    private static boolean near(ServerPlayer sender, BlockPos pos) {
        // Squared block distance must be below REACH_SQ * 64 = 4096, so under 64 blocks. For
        // example, a player 60 blocks away passes (3600 < 4096) but still has to pass the closer
        // per-block checks, and an unloaded position always fails.
        return sender.blockPosition().distSqr(pos) < REACH_SQ * 64
                && sender.level().isLoaded(pos);
    }

}
