// Stand-in for AzureLib's AzBone (AzureLib for 1.21.1): only what berksheepmod calls.
package mod.azure.azurelib.common.model;

import java.util.ArrayList;
import java.util.List;

/** A named bone: its pivot, its pose (position in model pixels, rotation in radians) and its children. */
public class AzBone {
    private final AzBone parent;
    private final String name;
    private final List<AzBone> children = new ArrayList<>();
    private final float pivotX;
    private final float pivotY;
    private final float pivotZ;
    private float posX;
    private float posY;
    private float posZ;
    private float rotX;
    private float rotY;
    private float rotZ;

    public AzBone(AzBone parent, String name, float pivotX, float pivotY, float pivotZ) {
        this.parent = parent;
        this.name = name;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.pivotZ = pivotZ;
        if (parent != null) parent.children.add(this);
    }

    public String getName() {
        return name;
    }

    public List<AzBone> getChildBones() {
        return children;
    }

    public float getPivotX() {
        return pivotX;
    }

    public float getPivotY() {
        return pivotY;
    }

    public float getPivotZ() {
        return pivotZ;
    }

    public float getPosY() {
        return posY;
    }

    public void setPosY(float posY) {
        this.posY = posY;
    }

    public float getRotX() {
        return rotX;
    }

    public float getRotY() {
        return rotY;
    }

    public float getRotZ() {
        return rotZ;
    }

    public void setRotX(float rotX) {
        this.rotX = rotX;
    }

    public void setRotY(float rotY) {
        this.rotY = rotY;
    }

    public void setRotZ(float rotZ) {
        this.rotZ = rotZ;
    }
}
