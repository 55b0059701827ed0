// Stand-in for Minecraft's DefaultAttributes (1.21.1 API, NeoForge 21.1): only what berksheepmod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;

public class DefaultAttributes {
    private static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> SUPPLIERS = new HashMap<>(Map.ofEntries(
            Map.entry(EntityType.CAMEL, net.minecraft.world.entity.animal.camel.Camel.createAttributes().build()),
            Map.entry(EntityType.COW, net.minecraft.world.entity.animal.Cow.createAttributes().build()),
            Map.entry(EntityType.CREEPER, net.minecraft.world.entity.monster.Creeper.createAttributes().build()),
            Map.entry(EntityType.HORSE, net.minecraft.world.entity.animal.horse.AbstractHorse.createBaseHorseAttributes().build()),
            Map.entry(EntityType.MULE, net.minecraft.world.entity.animal.horse.AbstractHorse.createBaseHorseAttributes().build()),
            Map.entry(EntityType.PIG, Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 10.0).add(Attributes.MOVEMENT_SPEED, 0.25).build()),
            Map.entry(EntityType.WITCH, Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 26.0).add(Attributes.MOVEMENT_SPEED, 0.25).build()),
            Map.entry(EntityType.WOLF, net.minecraft.world.entity.animal.Wolf.createAttributes().build()),
            Map.entry(EntityType.ZOMBIE, net.minecraft.world.entity.monster.Zombie.createAttributes().build())));
    static {
        // The bee and fox entries leave out the follow range that Minecraft sets to 48 for bees
        // and 32 for foxes.
        SUPPLIERS.putAll(Map.of(
            EntityType.BEE, Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 10.0).add(Attributes.FLYING_SPEED, 0.6F).add(Attributes.MOVEMENT_SPEED, 0.3F).add(Attributes.ATTACK_DAMAGE, 2.0).build(),
            EntityType.CHICKEN, Chicken.createAttributes().build(),
            EntityType.FOX, Mob.createMobAttributes().add(Attributes.MOVEMENT_SPEED, 0.3F).add(Attributes.MAX_HEALTH, 10.0).add(Attributes.ATTACK_DAMAGE, 2.0).build(),
            EntityType.GLOW_SQUID, Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 10.0).build(),
            EntityType.PLAYER, Player.createAttributes().build(),
            EntityType.SHEEP, Sheep.createAttributes().build(),
            EntityType.SKELETON, Monster.createMonsterAttributes().add(Attributes.MOVEMENT_SPEED, 0.25).build(),
            EntityType.SLIME, Monster.createMonsterAttributes().add(Attributes.MOVEMENT_SPEED, 0.2F).build(),
            EntityType.WITHER_SKELETON, Monster.createMonsterAttributes().add(Attributes.MOVEMENT_SPEED, 0.25).add(Attributes.ATTACK_DAMAGE, 4.0).build()));
    }
    static { SUPPLIERS.put(EntityType.ENDER_DRAGON, net.minecraft.world.entity.boss.enderdragon.EnderDragon.createAttributes().build()); }
    private static final AttributeSupplier LIVING = LivingEntity.createLivingAttributes().build();

    /**
     * A type with no registered supplier gets plain living-entity attributes here, where Minecraft
     * returns null.
     */
    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) { return SUPPLIERS.getOrDefault(type, LIVING); }

    // Stand-in hook: NeoForge's EntityAttributeCreationEvent hands the mod's suppliers here.
    public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) { SUPPLIERS.put(type, supplier); }
}
