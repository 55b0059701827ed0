package net.lorrotix.berksheeplesson.carry;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Data-driven carry poses, including per-carrier slot lists.
 * <p>
 * data/&lt;namespace&gt;/berksheep/carry_offsets.json:
 * <pre>
 * { "berksheepmod:scout_rider": {
 *     "slots": [
 *        { "name": "back", "offset": [0, 1.1, -0.3], "scale": 1.0 },
 *        { "name": "left_hanging", "offset": [-0.7, 0.2, 0.2],
 *          "scale": 1.0, "arm": "left" }
 *     ] } }
 * </pre>
 * The single "offset"/"scale" form still works as one slot.
 */
public class CarryOffsets extends SimpleJsonResourceReloadListener {

    private static final Gson GSON = new Gson();

    /**
     * A full carrier profile.
     * @param slots  Where each carry slot sits. See CarrySlot.
     * @param rules  What the carrier may take. See CarryRules.
     * @param throwSpec  How it may throw. See ThrowSpec.
     * @param automatic  Slots are placed live by AutoMountSlots.
     * @param rideBone  Optional bone and seat offset for riding.
     */
    public record Profile(List<CarrySlot> slots, CarryRules rules,
                          ThrowSpec throwSpec, boolean automatic,
                          @Nullable RideBone rideBone) {

        public static final Profile EMPTY =
            new Profile(List.of(), CarryRules.NONE, ThrowSpec.DEFAULT,
                false, null);

        /** Wire form. */
        public void encode(FriendlyByteBuf buf) {
            // Field order here must match decode exactly: slot count, each slot, rules, throw
            // spec, automatic flag, then a presence flag ahead of the optional ride bone.
            buf.writeVarInt(slots.size());
            for (CarrySlot slot : slots) slot.encode(buf);
            rules.encode(buf);
            throwSpec.encode(buf);
            buf.writeBoolean(automatic);
            // The presence flag lets a null ride bone cross the wire. Decode reads it before it
            // reads any bone name or seat.
            buf.writeBoolean(rideBone != null);
            if (rideBone != null) {
                buf.writeUtf(rideBone.bone());
                buf.writeDouble(rideBone.seat().x);
                buf.writeDouble(rideBone.seat().y);
                buf.writeDouble(rideBone.seat().z);
            }
        }

        /**
         * Reads in the same order that encode writes, so a change to either method must be
         * mirrored in the other.
         */
        public static Profile decode(FriendlyByteBuf buf) {
            int count = buf.readVarInt();
            List<CarrySlot> slots = new ArrayList<>(count);
            for (int i = 0; i < count; i++) slots.add(CarrySlot.decode(buf));

            CarryRules rules = CarryRules.decode(buf);
            ThrowSpec throwSpec = ThrowSpec.decode(buf);
            boolean automatic = buf.readBoolean();

            // Java evaluates arguments left to right, so the three doubles come back as x, y, z in
            // the order they were written.
            RideBone rideBone = buf.readBoolean()
                ? new RideBone(buf.readUtf(),
                    new Vec3(buf.readDouble(), buf.readDouble(),
                             buf.readDouble()))
                : null;

            return new Profile(slots, rules, throwSpec, automatic, rideBone);
        }
    }

    /** A named bone and the seat offset relative to it. */
    public record RideBone(String bone, Vec3 seat) {}

    /**
     * Both the server reload and the client sync replace this table wholesale. It holds data-pack
     * profiles only; config entries are looked up separately.
     */
    private static volatile Map<ResourceLocation, Profile> CARRIERS =
        new HashMap<>();

    public CarryOffsets() {
        // Only JSON files under the berksheep directory are loaded. Each one is keyed by its path
        // relative to that directory, such as carry_offsets.
        super(GSON, "berksheep");
    }

    /** Everything one carrier type may do. */
    public static Profile profile(EntityType<?> carrierType) {
        ResourceLocation id = EntityType.getKey(carrierType);

        // Config entries take priority over data packs.
        Profile configured = CarryConfig.mount(id);
        // While a config entry exists for an id, data-pack changes to that id have no effect.
        if (configured != null) return configured;

        // An unknown type gets EMPTY, whose empty slot list makes isCarrier false and slot() fall
        // back to CarrySlot.DEFAULT.
        return CARRIERS.getOrDefault(id, Profile.EMPTY);
    }

    /** Every slot available on one carrier type — empty means not carrying. */
    public static List<CarrySlot> slots(EntityType<?> carrierType) {
        return profile(carrierType).slots();
    }

    public static CarryRules rules(EntityType<?> carrierType) {
        return profile(carrierType).rules();
    }

    public static ThrowSpec throwSpec(EntityType<?> carrierType) {
        return profile(carrierType).throwSpec();
    }

    public static int slotCount(EntityType<?> carrierType) {
        return slots(carrierType).size();
    }

    public static boolean isCarrier(EntityType<?> carrierType) {
        return !slots(carrierType).isEmpty();
    }

    /**
     * A live carrier's slot — automatic carriers have it placed by
     * AutoMountSlots; others get their configured slot.
     */
    public static CarrySlot slot(LivingEntity carrier,
                                 int index, float partialTick) {
        CarrySlot slot = slot(carrier.getType(), index);
        // A non-automatic carrier uses its stored slot as is. The partial tick only matters for
        // automatic placement.
        if (!profile(carrier.getType()).automatic()) return slot;

        return AutoMountSlots.place(carrier, slot, partialTick);
    }

    // Spot kinds are told apart by name prefix.
    public static boolean isSeatSpot(CarrySlot slot) {
        return slot.name().startsWith("mount_spot_");
    }

    public static boolean isFeetSpot(CarrySlot slot) {
        return slot.name().startsWith("mount_feet_");
    }

    public static boolean isClawSpot(CarrySlot slot) {
        // This is a suffix test, so one slot can be a seat or feet spot and a claw spot at once.
        return slot.name().endsWith("_claws");
    }

    /** True when the carrier has at least two seat spots. */
    public static boolean twoAtOnce(EntityType<?> carrierType) {
        int spots = 0;
        for (CarrySlot slot : slots(carrierType)) {
            if (isSeatSpot(slot)) spots++;
        }
        // Only seat spots count here. Feet and claw-only spots never make a carrier take two at
        // once.
        return spots >= 2;
    }

    /**
     * Slot {@code index} of a carrier — wraps around, so a passenger can
     * never be assigned a slot the carrier does not have.
     */
    public static CarrySlot slot(EntityType<?> carrierType, int index) {
        List<CarrySlot> list = slots(carrierType);
        if (list.isEmpty()) return CarrySlot.DEFAULT;

        // floorMod keeps negative indexes in range. With 3 slots, index 4 gives slot 1 and index
        // -1 gives slot 2.
        return list.get(Math.floorMod(index, list.size()));
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files,
                         ResourceManager manager, ProfilerFiller profiler) {
        // A fresh table is built so that carriers removed from data packs do not linger after
        // a reload.
        Map<ResourceLocation, Profile> loaded = new HashMap<>();

        files.forEach((fileId, json) -> {
            // Only files named carry_offsets are read, from any namespace. A carrier listed in
            // several namespaces keeps whichever entry is applied last.
            if (!fileId.getPath().equals("carry_offsets")) return;

            for (Map.Entry<String, JsonElement> entry
                    : json.getAsJsonObject().entrySet()) {
                if (entry.getKey().startsWith("_")) continue; // underscore keys are skipped

                JsonObject carrier = entry.getValue().getAsJsonObject();
                // Setting "slots" to the string "automatic" instead of an array selects automatic
                // mode. It must be checked first, because parseSlots expects an array.
                boolean automatic = carrier.has("slots")
                    && carrier.get("slots").isJsonPrimitive()
                    && "automatic".equals(carrier.get("slots").getAsString());

                List<CarrySlot> parsed = automatic
                    ? automaticSlots(carrier) : parseSlots(carrier);
                // An entry that yields no slots is skipped, so its type stays a non-carrier
                // instead of storing an empty profile.
                if (parsed.isEmpty()) continue;

                // The "carrying" and "throwing" sections are optional. When one is absent, null is
                // handed over and the factory picks the defaults.
                CarryRules rules = CarryRules.fromJson(carrier.has("carrying")
                    ? carrier.getAsJsonObject("carrying") : null);
                ThrowSpec throwSpec = ThrowSpec.fromJson(carrier.has("throwing")
                    ? carrier.getAsJsonObject("throwing") : null);

                RideBone rideBone = null;
                // "bone" is required inside ride_bone. "seat" defaults to a zero offset from the
                // bone.
                if (carrier.has("ride_bone")) {
                    JsonObject ride = carrier.getAsJsonObject("ride_bone");
                    rideBone = new RideBone(
                        ride.get("bone").getAsString(),
                        ride.has("seat")
                            ? readVec(ride.getAsJsonArray("seat"))
                            : Vec3.ZERO);
                }

                // Keys must parse as resource locations, for example berksheepmod:scout_rider.
                loaded.put(ResourceLocation.parse(entry.getKey()),
                    new Profile(parsed, rules, throwSpec, automatic, rideBone));
            }
        });
        CARRIERS = loaded;
    }

    /**
     * Slots for a carrier marked {@code "slots": "automatic"}: either the
     * explicit "spots" list, or placeholders from the optional "places"
     * and "nudge" fields, handed to AutoMountSlots.
     */
    private static List<CarrySlot> automaticSlots(JsonObject carrier) {
        // Explicit spots: "feet" frame gets the feet prefix, all others are seats.
        if (carrier.has("spots")) {
            // Explicit spots always get a seat or feet prefix, with scale 1 and no arm. Each spot
            // needs "name" and a three-number "at".
            List<CarrySlot> spots = new java.util.ArrayList<>();
            for (var e : carrier.getAsJsonArray("spots")) {
                JsonObject spot = e.getAsJsonObject();
                boolean feet = spot.has("frame")
                    && "feet".equals(spot.get("frame").getAsString());
                String prefix = feet ? "mount_feet_" : "mount_spot_";

                spots.add(new CarrySlot(prefix + spot.get("name").getAsString(),
                    readVec(spot.getAsJsonArray("at")), 1.0f, null));
            }
            return spots;
        }

        // When "places" is absent, null is passed rather than an empty list, so AutoMountSlots can
        // tell the two apart.
        List<String> places = null;
        if (carrier.has("places")) {
            places = new java.util.ArrayList<>();
            for (var place : carrier.getAsJsonArray("places")) {
                places.add(place.getAsString());
            }
        }

        Vec3 nudge = carrier.has("nudge")
            ? readVec(carrier.getAsJsonArray("nudge")) : Vec3.ZERO;

        return AutoMountSlots.placeholders(places, nudge);
    }

    private static List<CarrySlot> parseSlots(JsonObject carrier) {
        List<CarrySlot> out = new ArrayList<>();

        // If both forms are present, the slot array wins and the single "offset" is ignored.
        if (carrier.has("slots")) {
            JsonArray array = carrier.getAsJsonArray("slots");

            for (int i = 0; i < array.size(); i++) {
                JsonObject slot = array.get(i).getAsJsonObject();

                out.add(new CarrySlot(
                    slot.has("name") ? slot.get("name").getAsString() : "slot_" + i,
                    readVec(slot.getAsJsonArray("offset")),
                    slot.has("scale") ? slot.get("scale").getAsFloat() : 1.0f,
                    readArm(slot)));
            }
        } else if (carrier.has("offset")) {
            // Single-slot form: the carrier has exactly one pose.
            out.add(new CarrySlot("default",
                readVec(carrier.getAsJsonArray("offset")),
                carrier.has("scale") ? carrier.get("scale").getAsFloat() : 1.0f,
                readArm(carrier)));
        }
        return out;
    }

    /**
     * A missing arm gives null. Any value other than "left" gives RIGHT.
     */
    private static @Nullable HumanoidArm readArm(JsonObject slot) {
        if (!slot.has("arm")) return null;

        return "left".equals(slot.get("arm").getAsString())
            ? HumanoidArm.LEFT : HumanoidArm.RIGHT;
    }

    /**
     * The array needs at least three numbers. Anything after the third is ignored.
     */
    private static Vec3 readVec(JsonArray array) {
        return new Vec3(array.get(0).getAsDouble(),
                        array.get(1).getAsDouble(),
                        array.get(2).getAsDouble());
    }

    // --- Receiving side, fed by CarryNetwork on join and /reload --------

    public static void acceptFromServer(Map<ResourceLocation, Profile> table) {
        // The synced map may be this very table, so a copy is stored.
        CARRIERS = new HashMap<>(table);
    }

    /**
     * Returns the live map, not a copy. This is why acceptFromServer copies its argument.
     */
    public static Map<ResourceLocation, Profile> table() {
        return CARRIERS;
    }

    // --- Events ---------------------------------------------------------

    @EventBusSubscriber(modid = "berksheepmod")
    public static class Reload {

        @SubscribeEvent
        public static void onAddReloadListener(AddReloadListenerEvent event) {
            // A new listener is added on every reload, but its results all land in the shared
            // static table.
            event.addListener(new CarryOffsets());
        }

        @SubscribeEvent
        public static void onDatapackSync(OnDatapackSyncEvent event) {
            // A non-null player means one player is joining. A null player means a /reload, which
            // must reach everyone.
            if (event.getPlayer() != null) {
                CarryNetwork.sendOffsets(event.getPlayer());
            } else {
                // /reload: push the fresh poses to everyone at once.
                event.getPlayerList().getPlayers()
                     .forEach(CarryNetwork::sendOffsets);
            }
        }
    }
}
