// Stand-in for Minecraft's DeltaTracker (1.21.1 API): only what berksheepmod calls.
package net.minecraft.client;

public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);

    class Timer implements DeltaTracker {
        private float partialTick;

        public void setPartialTick(float partialTick) {
            this.partialTick = partialTick;
        }

        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            // Ignores runsNormally, unlike Minecraft's timer.
            return partialTick;
        }
    }
}
