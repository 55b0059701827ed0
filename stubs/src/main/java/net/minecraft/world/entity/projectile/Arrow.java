// Stand-in for Minecraft's Arrow (1.21.1 API): a plain arrow, as shot from a bow.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Arrow extends AbstractArrow {
    public Arrow(EntityType<? extends Arrow> type, Level level) {
        super(type, level);
    }
    public Arrow(Level level, LivingEntity owner, ItemStack pickup, ItemStack weapon) {
        super(EntityType.ARROW, owner, level, pickup, weapon);
    }
}
