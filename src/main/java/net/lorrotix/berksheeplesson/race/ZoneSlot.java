/*
 * Lists the kinds of race zone, each with a lowercase key and a display colour. The key builds the
 * translation key and is used by byName() to look a kind up. of() maps a block state to the zone
 * kinds that block can define.
 */
package net.lorrotix.berksheeplesson.race;

import java.util.List;

import net.lorrotix.berksheeplesson.block.CheckpointCoreBlock;
import net.lorrotix.berksheeplesson.block.DragonHornBlock;
import net.lorrotix.berksheeplesson.block.DragonStandBlock;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.state.BlockState;

public enum ZoneSlot {

    MAIN("main", 0x9AA0B0),
    START("start", 0x5CE05C),
    FINISH("finish", 0xE05C5C),
    WATCH("watch", 0xE0B85C),
    CHECKPOINT("checkpoint", 0x5C9AE0);

    private final String name;
    private final int colour;

    ZoneSlot(String name, int colour) {
        this.name = name;
        this.colour = colour;
    }

    public String getName() {
        return name;
    }

    public int colour() {
        return colour;
    }

    public Component display() {
        // The key "start", for example, gives "gui.berksheepmod.zone.start".
        return Component.translatable("gui.berksheepmod.zone." + name);
    }

    /**
     * Any name that matches no key, null included, falls back to MAIN rather than failing.
     */
    public static ZoneSlot byName(String name) {
        for (ZoneSlot slot : values()) {
            if (slot.name.equals(name)) return slot;
        }
        return MAIN;
    }

    /**
     * A horn block yields two kinds, START and FINISH. Any block not matched here yields MAIN.
     */
    public static List<ZoneSlot> of(BlockState state) {
        if (state.getBlock() instanceof DragonHornBlock) {
            return List.of(START, FINISH);
        }
        if (state.getBlock() instanceof DragonStandBlock) {
            return List.of(WATCH);
        }
        if (state.getBlock() instanceof CheckpointCoreBlock) {
            return List.of(CHECKPOINT);
        }
        return List.of(MAIN);
    }
}
