/*
 * Three NeoForge event handlers, registered through the subscriber annotation, adjust natural
 * skeleton spawns whose position lies in the graveyard biome tag. The placement handler lets
 * skeletons and wither skeletons spawn wherever the block below accepts them. The position handler
 * then decides by isUnobstructed alone. The finalize handler gives plain skeletons a worn helmet.
 * Each handler returns early and leaves the event untouched for other spawn types, other mobs or
 * other biomes.
 */
package net.lorrotix.berksheeplesson.worldgen.biomes;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biome;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;

/**
 * In the dragon graveyard, naturally spawning skeletons and wither skeletons may spawn on any valid
 * block where they are unobstructed, and plain skeletons get a worn helmet. Skeletons in other
 * biomes are untouched.
 */
@EventBusSubscriber(modid = "berksheepmod")
public final class GraveyardSkeletons {
    /**
     * Biome tag that all three handlers test at the spawn position.
     */
    public static final TagKey<Biome> GRAVEYARD = TagKey.create(Registries.BIOME,
            ResourceLocation.fromNamespaceAndPath("berksheepmod", "dragon_graveyard"));

    private GraveyardSkeletons() { }

    private static boolean ours(EntityType<?> type) {
        return type == EntityType.SKELETON
                || type == EntityType.WITHER_SKELETON;
    }

    @SubscribeEvent
    public static void placement(MobSpawnEvent.SpawnPlacementCheck event) {
        // Spawners, commands and other non-natural spawn types keep the normal rules.
        if (event.getSpawnType() != MobSpawnType.NATURAL) return;
        if (!ours(event.getEntityType())) return;
        if (!event.getLevel().getBiome(event.getPos()).is(GRAVEYARD)) return;
        // When the block below is not a valid spawn, no result is set, so the game's normal
        // placement rules decide.
        if (event.getLevel().getBlockState(event.getPos().below()).isValidSpawn(event.getLevel(),
                event.getPos().below(), event.getEntityType())) {
            event.setResult(MobSpawnEvent.SpawnPlacementCheck.Result.SUCCEED);
        }
    }

    @SubscribeEvent
    public static void position(MobSpawnEvent.PositionCheck event) {
        if (event.getSpawnType() != MobSpawnType.NATURAL) return;
        if (!ours(event.getEntity().getType())) return;
        if (!event.getLevel().getBiome(event.getEntity().blockPosition()).is(GRAVEYARD)) return;
        // Both outcomes are forced, so the result depends only on isUnobstructed for this entity.
        event.setResult(event.getLevel().isUnobstructed(event.getEntity())
                ? MobSpawnEvent.PositionCheck.Result.SUCCEED
                : MobSpawnEvent.PositionCheck.Result.FAIL);
    }

    @SubscribeEvent
    public static void helmet(FinalizeSpawnEvent event) {
        if (event.getSpawnType() != MobSpawnType.NATURAL) return;
        if (event.getEntity().getType() != EntityType.SKELETON) return;
        if (!event.getLevel().getBiome(event.getEntity().blockPosition()).is(GRAVEYARD)) return;
        // A skeleton that already wears something on its head keeps it.
        if (!event.getEntity().getItemBySlot(EquipmentSlot.HEAD).isEmpty()) return;
        ItemStack helm = new ItemStack(event.getLevel().getRandom().nextBoolean()
                ? Items.CHAINMAIL_HELMET : Items.IRON_HELMET);
        // The damage is three quarters of the maximum, using integer division: a maximum of 165
        // gives 123, which leaves 42 uses.
        helm.setDamageValue(helm.getMaxDamage() * 3 / 4);
        event.getEntity().setItemSlot(EquipmentSlot.HEAD, helm);
    }
}
