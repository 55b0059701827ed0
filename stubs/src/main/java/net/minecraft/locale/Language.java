// Stand-in for Minecraft's Language (1.21.1 API): the translations text components resolve through.
package net.minecraft.locale;

import java.util.Map;

/** The language in force: until the client loads one, no translations are known and a key shows as itself. */
public abstract class Language {
    private static volatile Language instance = of(Map.of());

    public static Language getInstance() {
        return instance;
    }

    public static void inject(Language language) {
        instance = language;
    }

    /** A language over a fixed table of translations. */
    public static Language of(Map<String, String> translations) {
        return new Language() {
            @Override
            public String getOrDefault(String key, String fallback) {
                return translations.getOrDefault(key, fallback);
            }

            @Override
            public boolean has(String key) {
                return translations.containsKey(key);
            }
        };
    }

    public abstract String getOrDefault(String key, String fallback);

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public abstract boolean has(String key);
}
