// Stand-in for Minecraft's BlockSetType (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.level.block.SoundType;

public record BlockSetType(String name, boolean canOpenByHand, SoundType soundType) {
    private static final Map<String, BlockSetType> TYPES = new ConcurrentHashMap<>();
    public static final BlockSetType BIRCH = register(new BlockSetType("birch"));

    public BlockSetType(String name) { this(name, true, SoundType.WOOD); }

    public static BlockSetType register(BlockSetType type) { TYPES.put(type.name(), type); return type; }
}
