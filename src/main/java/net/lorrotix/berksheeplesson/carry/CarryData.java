package net.lorrotix.berksheeplesson.carry;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/**
 * which creatures a player is carrying -- up to two: the one in hand, and a second one.
 * on load, a second creature with nothing in hand is promoted into the hand.
 */
public class CarryData {

    /** null when nothing is carried. */
    private UUID carried;
    /** the second carried creature -- null when there is none. */
    private UUID second;
    /** which carry slot the carried creature occupies. */
    private int slot;
    private int secondSlot;

    public UUID getCarried() {
        return carried;
    }

    public boolean isCarrying() {
        return carried != null;
    }

    public void setCarried(UUID id) {
        this.carried = id;
    }

    public void clear() {
        this.carried = null;
        this.slot = 0;
    }

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public UUID getSecond() {
        return second;
    }

    public boolean hasSecond() {
        return second != null;
    }

    public int getSecondSlot() {
        return secondSlot;
    }

    public void setSecond(UUID id, int slot) {
        this.second = id;
        this.secondSlot = slot;
    }

    public void clearSecond() {
        this.second = null;
        this.secondSlot = 0;
    }

    /**
     * moves the second creature into the hand when the hand is empty; true if it moved.
     */
    public boolean promote() {
        if (carried != null || second == null) return false;
        carried = second;
        slot = secondSlot;
        clearSecond();
        return true;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        if (carried != null) {
            tag.putUUID("Carried", carried);
            tag.putInt("Slot", slot);
        }
        if (second != null) {
            tag.putUUID("Second", second);
            tag.putInt("SecondSlot", secondSlot);
        }
        return tag;
    }

    public void load(CompoundTag tag) {
        carried = tag.hasUUID("Carried") ? tag.getUUID("Carried") : null;
        slot = tag.getInt("Slot");
        second = tag.hasUUID("Second") ? tag.getUUID("Second") : null;
        secondSlot = tag.getInt("SecondSlot");
        promote();
    }
}
