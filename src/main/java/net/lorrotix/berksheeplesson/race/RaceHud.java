/*
 * Holds the race display data the server sends to racers, and how each piece is written to and
 * read from a network buffer. State carries the countdown, the clock, a scoreboard of Score rows
 * and the viewer's gate progress; Result carries the finishing reason, standings, the viewer's
 * team and a Mate list. Each record's decode reads fields in exactly the order its encode writes
 * them, so a change on one side must be matched on the other. Every component goes through a cast
 * to RegistryFriendlyByteBuf, so any buffer handed to encode or decode must be one at runtime.
 */
package net.lorrotix.berksheeplesson.race;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;

/**
 * What the race shows a racer: the countdown before it, the scoreboard
 * during, and the result after.
 */
public class RaceHud {

    /**
     * Only the nested records are used; nothing creates a RaceHud.
     */
    private RaceHud() {}

    /**
     * One team's standing, for the scoreboard.
     *
     * <p>{@code name} is how the row is labelled when there is no team.
     */
    public record Score(TeamPattern team, int points, @Nullable Component name) {

        /**
         * A team row: with no name, solo() is false and both labels come from the team.
         */
        public Score(TeamPattern team, int points) {
            this(team, points, null);
        }

        public boolean solo() {
            return name != null;
        }

        public Component label() {
            return name != null ? name : team.display();
        }

        public Component shortLabel() {
            return name != null ? name : team.shortDisplay();
        }

        public void encode(FriendlyByteBuf buf) {
            team.encode(buf);
            buf.writeVarInt(points);
            // A presence flag goes before the optional name so decode knows whether a component
            // follows; a null name costs just that one boolean byte.
            buf.writeBoolean(name != null);
            if (name != null) ComponentSerialization.TRUSTED_STREAM_CODEC.encode((net.minecraft.network.RegistryFriendlyByteBuf) buf, name);
        }

        public static Score decode(FriendlyByteBuf buf) {
            TeamPattern team = TeamPattern.decode(buf);
            int points = buf.readVarInt();
            Component name = buf.readBoolean()
                    ? ComponentSerialization.TRUSTED_STREAM_CODEC.decode((net.minecraft.network.RegistryFriendlyByteBuf) buf)
                    : null;
            return new Score(team, points, name);
        }
    }

    /** A teammate and their points. */
    public record Mate(Component name, int points) {
        public void encode(FriendlyByteBuf buf) {
            ComponentSerialization.TRUSTED_STREAM_CODEC.encode((net.minecraft.network.RegistryFriendlyByteBuf) buf, name);
            buf.writeVarInt(points);
        }

        public static Mate decode(FriendlyByteBuf buf) {
            // Java evaluates arguments left to right, so the name is read before the points,
            // matching encode.
            return new Mate(ComponentSerialization.TRUSTED_STREAM_CODEC.decode((net.minecraft.network.RegistryFriendlyByteBuf) buf), buf.readVarInt());
        }
    }

    /**
     * The race as a racer sees it.
     *
     * <p>{@code gate} and {@code gates} say how far along the course the
     * viewer has come; {@code gates} is zero when there are none.
     */
    public record State(int countdown, boolean go, long secondsLeft, List<Score> scores, int gate, int gates) {

        /**
         * Every field is zero or empty, so idle() is true for it.
         */
        public static final State IDLE = new State(0, false, 0L, List.of(), 0, 0);

        /**
         * Leaves gate and gates at zero, so hasGates() is false until forRacer stamps progress on.
         */
        public State(int countdown, boolean go, long secondsLeft, List<Score> scores) {
            this(countdown, go, secondsLeft, scores, 0, 0);
        }

        public boolean idle() {
            // Gate progress is ignored here: a state with no countdown, no go, no time left and no
            // scores counts as idle even if gates is set.
            return countdown <= 0 && !go && secondsLeft <= 0 && scores.isEmpty();
        }

        /** Stamp on how this viewer has been going. */
        public State forRacer(int reached, int total) {
            return new State(countdown, go, secondsLeft, scores, reached, total);
        }

        public boolean hasGates() {
            return gates > 0;
        }

        /** The same race without the countdown or the "go". */
        public State withoutCountdown() {
            return new State(0, false, secondsLeft, scores, gate, gates);
        }

        public void encode(FriendlyByteBuf buf) {
            buf.writeVarInt(countdown);
            buf.writeBoolean(go);
            buf.writeVarLong(secondsLeft);
            buf.writeVarInt(scores.size());
            scores.forEach(s -> s.encode(buf));
            buf.writeVarInt(gate);
            buf.writeVarInt(gates);
        }

        public static State decode(FriendlyByteBuf buf) {
            int countdown = buf.readVarInt();
            boolean go = buf.readBoolean();
            long left = buf.readVarLong();
            // The score count is read first and sizes the list; each Score then decodes itself
            // from the same buffer in turn.
            int n = buf.readVarInt();
            List<Score> scores = new java.util.ArrayList<>(n);
            for (int i = 0; i < n; i++) scores.add(Score.decode(buf));
            // The two trailing readVarInt calls run left to right, so the first becomes gate and
            // the second gates, as encode wrote them.
            return new State(countdown, go, left, scores, buf.readVarInt(), buf.readVarInt());
        }
    }

    /** The result: reason, standings, the viewer's team and its mates. */
    public record Result(
            Component reason, List<Score> standings, TeamPattern yours, List<Mate> mates) {

        public void encode(FriendlyByteBuf buf) {
            ComponentSerialization.TRUSTED_STREAM_CODEC.encode((net.minecraft.network.RegistryFriendlyByteBuf) buf, reason);
            buf.writeVarInt(standings.size());
            standings.forEach(s -> s.encode(buf));
            // Written between the standings and the mates, so decode must read the team at exactly
            // that point.
            yours.encode(buf);
            buf.writeVarInt(mates.size());
            mates.forEach(m -> m.encode(buf));
        }

        public static Result decode(FriendlyByteBuf buf) {
            Component reason = ComponentSerialization.TRUSTED_STREAM_CODEC.decode((net.minecraft.network.RegistryFriendlyByteBuf) buf);
            int n = buf.readVarInt();
            List<Score> standings = new java.util.ArrayList<>(n);
            for (int i = 0; i < n; i++) standings.add(Score.decode(buf));
            TeamPattern yours = TeamPattern.decode(buf);
            int m = buf.readVarInt();
            List<Mate> mates = new java.util.ArrayList<>(m);
            for (int i = 0; i < m; i++) mates.add(Mate.decode(buf));
            return new Result(reason, standings, yours, mates);
        }
    }
}
