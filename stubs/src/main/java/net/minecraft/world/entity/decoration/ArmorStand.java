// Stand-in for Minecraft's ArmorStand (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.decoration;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    private final Map<EquipmentSlot, ItemStack> items = new EnumMap<>(EquipmentSlot.class);
    private boolean small;

    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) {
        super(type, level);
    }

    @Override
    public Iterable<ItemStack> getArmorSlots() {
        return List.of(getItemBySlot(EquipmentSlot.FEET), getItemBySlot(EquipmentSlot.LEGS), getItemBySlot(EquipmentSlot.CHEST), getItemBySlot(EquipmentSlot.HEAD));
    }
    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) { return items.getOrDefault(slot, ItemStack.EMPTY); }
    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { items.put(slot, stack); }
    @Override
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }
    @Override
    public void addAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) { super.addAdditionalSaveData(tag); saveEquipment(tag); }
    @Override
    public void readAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) { super.readAdditionalSaveData(tag); readEquipment(tag); }
    /**
     * The small flag is a plain field, neither synched nor saved; the game keeps it in synched
     * data and writes it as Small.
     */
    public boolean isSmall() { return small; }
    public void setSmall(boolean small) { this.small = small; }
}
