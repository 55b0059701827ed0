// Stand-in for Minecraft's LanguageManager (1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.resources.language;

public class LanguageManager {
    private String currentCode;

    public LanguageManager(String currentCode) {
        this.currentCode = currentCode;
    }

    public String getSelected() {
        return currentCode;
    }
}
