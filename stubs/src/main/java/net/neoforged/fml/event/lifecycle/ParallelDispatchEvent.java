// Stand-in for net.neoforged.fml.event.lifecycle.ParallelDispatchEvent (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** A set-up event whose listeners may queue work to run afterwards on the main thread, in order. */
public abstract class ParallelDispatchEvent extends Event implements IModBusEvent {
    private final List<Runnable> queued = new ArrayList<>();
    private final List<CompletableFuture<Void>> futures = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable work) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        queued.add(work);
        futures.add(future);
        return future;
    }

    /** Runs the queued work in order (the host calls this after posting); returns how many ran. */
    public int runQueuedWork() {
        int n = queued.size();
        for (int i = 0; i < n; i++) {
            try {
                queued.get(i).run();
                futures.get(i).complete(null);
            } catch (RuntimeException e) {
                futures.get(i).completeExceptionally(e);
                throw e;
            }
        }
        queued.clear();
        futures.clear();
        return n;
    }
}
