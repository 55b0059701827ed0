// Stand-in for Minecraft's OptionInstance (1.21.1 API): only what berksheepmod calls.
package net.minecraft.client;

public final class OptionInstance<T> {
    private T value;

    OptionInstance(T initial) {
        this.value = initial;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}
