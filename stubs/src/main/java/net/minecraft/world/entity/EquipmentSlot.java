// Stand-in for Minecraft's EquipmentSlot (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity;

/**
 * Slots here have no byName lookup from their names, unlike Minecraft's.
 */
public enum EquipmentSlot {
    MAINHAND(Type.HAND, 0, "mainhand"), OFFHAND(Type.HAND, 1, "offhand"), FEET(Type.HUMANOID_ARMOR, 0, "feet"),
    LEGS(Type.HUMANOID_ARMOR, 1, "legs"), CHEST(Type.HUMANOID_ARMOR, 2, "chest"), HEAD(Type.HUMANOID_ARMOR, 3, "head"), BODY(Type.ANIMAL_ARMOR, 0, "body");

    private final Type type;
    private final int index;
    private final String name;

    EquipmentSlot(Type type, int index, String name) { this.type = type; this.index = index; this.name = name; }

    public int getIndex() { return index; }

    public Type getType() { return type; }
    public String getName() { return name; }

    public enum Type { HAND, HUMANOID_ARMOR, ANIMAL_ARMOR }
}
