// Stand-in for Minecraft's WoodType (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.level.block.SoundType;

public record WoodType(String name, BlockSetType setType, SoundType soundType) {
    private static final Map<String, WoodType> TYPES = new ConcurrentHashMap<>();
    public static final WoodType BIRCH = register(new WoodType("birch", BlockSetType.BIRCH));

    public WoodType(String name, BlockSetType setType) { this(name, setType, SoundType.WOOD); }

    public static WoodType register(WoodType type) { TYPES.put(type.name(), type); return type; }
}
