// Stand-in for Minecraft's Pack (1.21.1 API): only what berksheepmod calls.
package net.minecraft.server.packs.repository;

import java.io.IOException;
import java.io.InputStream;
import javax.annotation.Nullable;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;

public class Pack {
    private final PackLocationInfo location;
    private final ResourcesSupplier resources;
    private final PackType type;
    private final PackSelectionConfig selectionConfig;

    public Pack(PackLocationInfo location, ResourcesSupplier resources, PackType type, PackSelectionConfig selectionConfig) {
        this.location = location;
        this.resources = resources;
        this.type = type;
        this.selectionConfig = selectionConfig;
    }

    // A pack is made only when its pack.mcmeta can be read.
    @Nullable
    public static Pack readMetaAndCreate(PackLocationInfo location, ResourcesSupplier resources, PackType type, PackSelectionConfig config) {
        // This only checks that pack.mcmeta exists. Unlike the game, it neither parses the file
        // nor checks its pack format.
        try (PackResources pack = resources.openPrimary(location); InputStream meta = pack.getRootResource("pack.mcmeta")) {
            return meta == null ? null : new Pack(location, resources, type, config);
        } catch (IOException e) {
            return null;
        }
    }

    public PackLocationInfo location() { return location; }
    public String getId() { return location.id(); }
    public PackType getType() { return type; }
    public PackResources open() { return resources.openPrimary(location); }

    public enum Position { TOP, BOTTOM }

    public interface ResourcesSupplier {
        PackResources openPrimary(PackLocationInfo location);
    }
}
