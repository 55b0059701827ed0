// Stand-in for Minecraft's OptionalDispenseItemBehavior (1.21.1 API): only what berksheepmod calls.
package net.minecraft.core.dispenser;

public abstract class OptionalDispenseItemBehavior extends DefaultDispenseItemBehavior {
    private boolean success = true;

    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
}
