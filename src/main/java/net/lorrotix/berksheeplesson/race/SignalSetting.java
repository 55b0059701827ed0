package net.lorrotix.berksheeplesson.race;

import javax.annotation.Nullable;

import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.DyeColor;

/**
 * What a dragon signal sends: nothing while DISABLED, otherwise one dye colour. The colour
 * constants follow DyeColor's order, one after DISABLED.
 */
public enum SignalSetting implements StringRepresentable {
    DISABLED(null),
    WHITE(DyeColor.WHITE), ORANGE(DyeColor.ORANGE), MAGENTA(DyeColor.MAGENTA), LIGHT_BLUE(DyeColor.LIGHT_BLUE),
    YELLOW(DyeColor.YELLOW), LIME(DyeColor.LIME), PINK(DyeColor.PINK), GRAY(DyeColor.GRAY),
    LIGHT_GRAY(DyeColor.LIGHT_GRAY), CYAN(DyeColor.CYAN), PURPLE(DyeColor.PURPLE), BLUE(DyeColor.BLUE),
    BROWN(DyeColor.BROWN), GREEN(DyeColor.GREEN), RED(DyeColor.RED), BLACK(DyeColor.BLACK);

    @Nullable
    private final DyeColor colour;

    SignalSetting(@Nullable DyeColor colour) {
        this.colour = colour;
    }

    /** The setting that sends this colour. */
    public static SignalSetting of(DyeColor colour) {
        return values()[colour.getId() + 1];
    }

    public boolean isDisabled() {
        return this == DISABLED;
    }

    /** The colour sent; {@code null} for DISABLED. */
    @Nullable
    public DyeColor colour() {
        return colour;
    }

    /**
     * The names are the SETTING property values in saved block states: "disabled", or the dye's
     * own name.
     */
    @Override
    public String getSerializedName() {
        return colour == null ? "disabled" : colour.getSerializedName();
    }
}
