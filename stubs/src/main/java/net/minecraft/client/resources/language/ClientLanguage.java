// Stand-in for Minecraft's ClientLanguage (1.21.1 API): the client's language, read from the assets' lang files.
package net.minecraft.client.resources.language;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public final class ClientLanguage {
    private ClientLanguage() {
    }

    /** Every namespace's lang/CODE.json for each code in order; a later code's entries override an earlier one's. */
    public static Language loadFrom(ResourceManager resources, List<String> codes, boolean defaultRightToLeft) {
        Map<String, String> translations = new HashMap<>();
        for (String code : codes) {
            Map<ResourceLocation, Resource> files = resources.listResources("lang", id -> id.getPath().equals("lang/" + code + ".json"));
            for (Resource file : files.values()) {
                try (Reader reader = file.openAsReader()) {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                        translations.put(e.getKey(), e.getValue().getAsString());
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return Language.of(translations);
    }
}
