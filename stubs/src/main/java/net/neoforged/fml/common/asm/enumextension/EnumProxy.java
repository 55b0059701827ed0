// Stand-in for net.neoforged.fml.common.asm.enumextension.EnumProxy (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.fml.common.asm.enumextension;

import java.util.List;

/** Carries the constructor arguments of an enum constant that META-INF/enumextensions.json adds. */
public final class EnumProxy<T extends Enum<T>> {
    private final Class<T> enumClass;
    private final List<Object> parameters;
    private volatile T value;

    public EnumProxy(Class<T> enumClass, Object... parameters) {
        this.enumClass = enumClass;
        this.parameters = List.of(parameters);
    }

    /** The added constant. The host binds it once the enum has been extended. */
    public T getValue() {
        T v = value;
        if (v == null) {
            throw new IllegalStateException("enum extension of " + enumClass.getName()
                    + " not applied: the host has not added this constant");
        }
        return v;
    }

    /** Host side: records the constant created for this proxy. */
    public void bind(T constant) {
        this.value = constant;
    }
}
