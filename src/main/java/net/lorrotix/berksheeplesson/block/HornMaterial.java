package net.lorrotix.berksheeplesson.block;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** The material a horn is made of. */
public enum HornMaterial {
    /**
     * Each id is the constant's name in lowercase.
     */
    COPPER("copper"),
    IRON("iron"),
    GOLD("gold"),
    STONE("stone");

    private final String id;

    HornMaterial(String id) {
        this.id = id;
    }

    /** Lowercase id of the material. */
    public String id() {
        return id;
    }

    /** The vanilla block that stands for this material. */
    public BlockState ingredient() {
        // This switch expression has no default, so a new constant will not compile until it gets
        // a case here.
        return switch (this) {
            case COPPER -> Blocks.COPPER_BLOCK.defaultBlockState();
            case IRON -> Blocks.IRON_BLOCK.defaultBlockState();
            case GOLD -> Blocks.GOLD_BLOCK.defaultBlockState();
            case STONE -> Blocks.STONE.defaultBlockState();
        };
    }
}
