// Stand-in for Minecraft's TickTask (1.21.1 API): only what berksheepmod calls.
package net.minecraft.server;

/** A task queued on the server, stamped with the tick it was queued on. */
public class TickTask implements Runnable {
    private final Runnable runnable;

    public TickTask(int tick, Runnable runnable) { this.runnable = runnable; }

    @Override
    public void run() { runnable.run(); }
}
