/*
 * Registers resource packs bundled inside loaded mod files when the game gathers client resource
 * pack sources. For each mod file that holds a pack.mcmeta in the override folder, it adds one
 * repository source that builds the pack from that folder and names it after the file's first mod.
 */
package net.lorrotix.berksheeplesson;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforgespi.language.IModFileInfo;

/**
 * Auto-registers any pack shipped at
 *   <any loaded mod file>:resourcepacks/berksheep_overrides/
 *
 * If that folder contains a pack.mcmeta, the pack is added as a required,
 * top-position client resource pack titled after the file's first mod.
 */
@EventBusSubscriber(modid = "berksheepmod", bus = EventBusSubscriber.Bus.MOD)
public final class OverridePacks {
    private static final String FOLDER = "resourcepacks/berksheep_overrides";

    private OverridePacks() {}

    @SubscribeEvent
    public static void addPacks(AddPackFindersEvent event) {
        // The same event fires for data packs too, so other pack types return early.
        if (event.getPackType() != PackType.CLIENT_RESOURCES) return;
        for (IModFileInfo file : ModList.get().getModFiles()) {
            Path root = file.getFile().findResource(FOLDER);
            // Mod files without the folder or its pack.mcmeta are skipped.
            if (!Files.isRegularFile(root.resolve("pack.mcmeta"))) continue;
            String modId = file.getMods().get(0).getModId();
            // For example, mod id "foo" gives pack id "foo_berksheep_overrides".
            String id = modId + "_berksheep_overrides";
            String title = file.getMods().get(0).getDisplayName();
            // The lambda captures this iteration's root, id and title, and runs only when the
            // repository is later scanned.
            event.addRepositorySource(packs -> {
                // The selection config makes the pack required and puts it at the top, so its
                // assets win over lower packs.
                Pack pack = Pack.readMetaAndCreate(new PackLocationInfo(id, Component.literal(title + " (overrides)"),
                        PackSource.BUILT_IN, Optional.empty()), new PathPackResources.PathResourcesSupplier(root),
                        PackType.CLIENT_RESOURCES, new PackSelectionConfig(true, Pack.Position.TOP, false));
                // A null result from pack creation is dropped, not passed on.
                if (pack != null) packs.accept(pack);
            });
        }
    }
}
