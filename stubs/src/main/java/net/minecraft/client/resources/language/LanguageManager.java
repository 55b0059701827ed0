// Stand-in for Minecraft's LanguageManager (1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.resources.language;

import java.util.List;
import net.minecraft.locale.Language;
import net.minecraft.server.packs.resources.ResourceManager;

public class LanguageManager {
    private String currentCode;

    public LanguageManager(String currentCode) {
        this.currentCode = currentCode;
    }

    public String getSelected() {
        return currentCode;
    }

    /** Loads the selected language over English from the resources and puts it in force. */
    public void onResourceManagerReload(ResourceManager resources) {
        Language.inject(ClientLanguage.loadFrom(resources, currentCode.equals("en_us") ? List.of("en_us") : List.of("en_us", currentCode), false));
    }
}
