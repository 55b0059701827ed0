package net.lorrotix.berksheeplesson.carry;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.util.IdList;
import net.lorrotix.berksheeplesson.util.ModTags;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.slf4j.Logger;

/**
 * server-side carry rules behind {@code config/berksheepmod-carrying.toml} -- which creatures can be picked up
 * with an empty hand, and which creatures can carry one on their back. parsing is done here (once, memoised by the
 * raw lines) so the hot paths (interaction, mounting) never touch a string.
 *
 * this file can only ADD carriability on top of the {@code berksheepmod:carryable} tag.
 */
public final class CarryConfig {

    private static final Logger LOGGER = LogUtils.getLogger();

    public static final String FILE_NAME = "berksheepmod-carrying.toml";

    /** how many positions a mount entry may define. */
    public static final int MAX_SLOTS = 8;

    /** throw used from the back of a configured mount -- a horse's strength. */
    private static final ThrowSpec MOUNT_THROW = new ThrowSpec(60, 10, 1.5F, 1.0);

    public static final ModConfigSpec SPEC;
    /** extra creatures that can be picked up with an empty hand, on top of the {@code berksheepmod:carryable} tag */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> CARRYABLE;
    /** creatures that can carry a sheep on their back */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> MOUNTS;

    // parse the raw lines once per line-set; a config reload hands in a new list, which is parsed on demand.
    private static final IdList.Cache<IdList> CARRYABLE_PARSED = new IdList.Cache<>(lines -> IdList.parse(lines, "carryable"));

    private static final IdList.Cache<Map<ResourceLocation, CarryOffsets.Profile>> MOUNTS_PARSED = new IdList.Cache<>(CarryConfig::parseMounts);

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        b.comment("Carrying: what can be picked up, and what can carry it.",
                        "Changes on a running server take effect as soon as the file is saved.")
                .push("carrying");
        CARRYABLE = b.comment("Extra creatures that can be picked up with an empty hand, on top of the",
                        "berksheepmod:carryable tag (sheep, pigs and Berkian sheep).",
                        "Each entry is a creature id (minecraft:cow), an entity tag (#forge:some_tag),",
                        "or every creature from one mod (somemod:*). Players are never carryable.")
                .defineListAllowEmpty("carryable", List.of("minecraft:chicken"), e -> e instanceof String);
        MOUNTS = b.comment("Creatures that can carry a sheep on their back. Ride one and press the swap-slot",
                        "key to move the sheep you are holding onto it, or shift-right-click one with the",
                        "sheep in hand. Throwing from its back uses a horse's strength.",
                        "Just the creature's id is enough:  \"minecraft:camel\"  -- it gets a spot behind",
                        "and a spot in front of wherever its rider sits, sized to the creature.",
                        "To place them yourself instead:  \"minecraft:camel = right, up, forward\"  --",
                        "offsets in blocks from the creature's feet, turning with it. Forward is NEGATIVE,",
                        "so behind is a positive number. Separate more positions with ';' (up to " + MAX_SLOTS + ").",
                        "An entry here replaces that creature's carry_offsets.json entry.")
                .defineListAllowEmpty("mounts", List.of("minecraft:mule"), e -> e instanceof String);
        b.pop();
        SPEC = b.build();
    }

    private CarryConfig() {
    }

    /**
     * is this a creature that can be picked up with an empty hand? the {@code berksheepmod:carryable} tag is the
     * real test -- the {@link #CARRYABLE} line-set only appends to it, for creatures this mod should treat that way
     * even when their own mod never ships the tag.
     */
    public static boolean isCarryable(EntityType<?> type) {
        if (type.is(ModTags.Entities.CARRYABLE)) return true;
        if (type == EntityType.PLAYER || !SPEC.isLoaded()) return false;
        IdList extra = CARRYABLE_PARSED.get(CARRYABLE.get());
        return !extra.isEmpty() && extra.matches(EntityType.getKey(type), tag -> type.is(TagKey.create(Registries.ENTITY_TYPE, tag)));
    }

    /**
     * the config's carry profile for a mount creature -- every holding position it defines, the whole of it.
     */
    @Nullable
    public static CarryOffsets.Profile mount(ResourceLocation type) {
        if (!SPEC.isLoaded()) return null;
        return MOUNTS_PARSED.get(MOUNTS.get()).get(type);
    }

    private static Map<ResourceLocation, CarryOffsets.Profile> parseMounts(List<? extends String> lines) {
        Map<ResourceLocation, CarryOffsets.Profile> out = new HashMap<>();
        for (String line : lines) {
            if (line.isBlank()) continue;
            int eq = line.indexOf('=');
            // a line with no "=" is just a creature id: that makes it a mount with placeholder positions.
            ResourceLocation type = ResourceLocation.tryParse((eq < 0 ? line : line.substring(0, eq)).trim());
            List<CarrySlot> slots = eq < 0 ? AutoMountSlots.PLACEHOLDERS : parseSlots(line.substring(eq + 1));
            if (type == null || slots == null) {
                LOGGER.warn("{}: skipping mount \"{}\" -- expected \"modid:creature\", or \"modid:creature = right, up, forward\" "
                        + "with up to {} positions separated by ';'", FILE_NAME, line, MAX_SLOTS);
                continue;
            }
            out.put(type, new CarryOffsets.Profile(slots, CarryRules.NONE, MOUNT_THROW, eq < 0, null));
        }
        return Map.copyOf(out);
    }

    /**
     * up to {@link #MAX_SLOTS} holding positions, ';'-separated, each {@code right, up, forward} from the mount's feet.
     * the whole entry is rejected (null) rather than half-used if any position is malformed -- a silently shortened
     * mount would hold fewer sheep than the user wrote. slot names are positional.
     */
    @Nullable
    private static List<CarrySlot> parseSlots(String rest) {
        List<CarrySlot> out = new ArrayList<>();
        for (String part : rest.split(";")) {
            String[] parts = part.split(",");
            if (parts.length != 3) return null;
            try {
                out.add(new CarrySlot("mount_" + (out.size() + 1), new Vec3(
                        Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()), Double.parseDouble(parts[2].trim())),
                        1.0F, null));
            } catch (NumberFormatException ex) {
                return null;
            }
        }
        return out.isEmpty() || out.size() > MAX_SLOTS ? null : List.copyOf(out);
    }
}
