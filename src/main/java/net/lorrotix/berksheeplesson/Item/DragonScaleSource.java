package net.lorrotix.berksheeplesson.Item;

import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

/**
 * An Ender Dragon kill adds full stacks of dragon scales to its drops.
 */
@EventBusSubscriber(modid = "berksheepmod")
public final class DragonScaleSource {

    /** Number of 64-scale stacks dropped per dragon. */
    public static final int STACKS = 3;

    /**
     * Holds only the static drop handler.
     */
    private DragonScaleSource() {}

    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof EnderDragon dragon)) return;
        Level level = dragon.level();
        // Drops are added only on the server.
        if (level.isClientSide) return;
        // mob loot off: no drop
        if (!level.getGameRules()
                .getBoolean(GameRules.RULE_DOMOBLOOT)) return;
        // Each kill adds 3 × 64 = 192 scales, as separate item entities at the dragon's position.
        for (int i = 0; i < STACKS; i++) {
            // A fresh stack for each entity, so no two drops share one stack.
            ItemStack scales = new ItemStack(ModItems.DRAGON_SCALE.get(), 64);
            event.getDrops().add(new ItemEntity(level,
                    dragon.getX(), dragon.getY(), dragon.getZ(), scales));
        }
    }
}
