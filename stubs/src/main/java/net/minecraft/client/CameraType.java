// Stand-in for Minecraft's CameraType (1.21.1 API): only what berksheepmod calls.
package net.minecraft.client;

/**
 * Unlike Minecraft's, this enum has no isMirrored or cycle.
 */
public enum CameraType {
    FIRST_PERSON(true, false),
    THIRD_PERSON_BACK(false, false),
    THIRD_PERSON_FRONT(false, true);

    private final boolean firstPerson;
    private final boolean mirrored;

    CameraType(boolean firstPerson, boolean mirrored) {
        this.firstPerson = firstPerson;
        this.mirrored = mirrored;
    }

    public boolean isFirstPerson() {
        return firstPerson;
    }
}
