// Stand-in for Mojang's InputConstants (Minecraft 1.21.1 API): only what berksheepmod calls.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public static final int KEY_R = 82;
    public static final int KEY_V = 86;
    public static final int KEY_Z = 90;
    public enum Type {
        KEYSYM,
        SCANCODE,
        MOUSE;

        /**
         * Each call builds a new Key, whereas Minecraft hands back one cached Key per type and
         * value.
         */
        public Key getOrCreate(int value) {
            return new Key(this, value);
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }
    }
}
