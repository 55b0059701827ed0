// Stand-in for Minecraft's SimplePreparableReloadListener (1.21.1 API): only what berksheepmod calls.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
    @Override
    public final CompletableFuture<Void> reload(PreparationBarrier barrier, ResourceManager manager, ProfilerFiller prepProfiler,
                                                ProfilerFiller applyProfiler, Executor background, Executor game) {
        // The profilers are passed through without the start and end ticks the game records around
        // each step.
        return CompletableFuture.supplyAsync(() -> prepare(manager, prepProfiler), background)
                .thenCompose(barrier::wait)
                .thenAcceptAsync(prepared -> apply(prepared, manager, applyProfiler), game);
    }

    protected abstract T prepare(ResourceManager manager, ProfilerFiller profiler);
    protected abstract void apply(T prepared, ResourceManager manager, ProfilerFiller profiler);
}
