// Stand-in for Minecraft's TicketType (1.21.1 API): only what berksheepmod calls.
package net.minecraft.server.level;

import java.util.Comparator;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;

public class TicketType<T> {
    public static final TicketType<BlockPos> PORTAL = create("portal", Vec3i::compareTo, 300);

    private final String name;
    private final Comparator<T> comparator;
    private final long timeout;

    protected TicketType(String name, Comparator<T> comparator, long timeout) {
        this.name = name;
        this.comparator = comparator;
        this.timeout = timeout;
    }

    public static <T> TicketType<T> create(String name, Comparator<T> comparator) { return new TicketType<>(name, comparator, 0L); }
    public static <T> TicketType<T> create(String name, Comparator<T> comparator, int lifespan) { return new TicketType<>(name, comparator, lifespan); }

    public long timeout() { return timeout; }
    @Override
    public String toString() { return name; }
}
