// Stand-in for Minecraft's SyncedDataHolder (1.21.1 API): only what berksheepmod calls.
package net.minecraft.network.syncher;

import java.util.List;

public interface SyncedDataHolder {
    void onSyncedDataUpdated(EntityDataAccessor<?> accessor);
    void onSyncedDataUpdated(List<SynchedEntityData.DataValue<?>> values);
}
