// Stand-in for Minecraft's BlockPos (1.21.1 API): only what berksheepmod calls.
package net.minecraft.core;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public class BlockPos extends Vec3i {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);
    private static final int XZ_BITS = 26, Y_BITS = 12;
    private static final long XZ_MASK = (1L << XZ_BITS) - 1, Y_MASK = (1L << Y_BITS) - 1;

    public BlockPos(int x, int y, int z) { super(x, y, z); }
    public BlockPos(Vec3i v) { this(v.getX(), v.getY(), v.getZ()); }

    // packing: x in the top 26 bits, z in the next 26, y in the low 12
    public static long asLong(int x, int y, int z) {
        return ((x & XZ_MASK) << (XZ_BITS + Y_BITS)) | ((z & XZ_MASK) << Y_BITS) | (y & Y_MASK);
    }
    public static int getX(long packed) { return (int) (packed << 0 >> (XZ_BITS + Y_BITS)); }
    public static int getY(long packed) { return (int) (packed << (64 - Y_BITS) >> (64 - Y_BITS)); }
    public static int getZ(long packed) { return (int) (packed << XZ_BITS >> (XZ_BITS + Y_BITS)); }
    public static BlockPos of(long packed) { return new BlockPos(getX(packed), getY(packed), getZ(packed)); }
    public static long offset(long packed, Direction d) {
        return asLong(getX(packed) + d.getStepX(), getY(packed) + d.getStepY(), getZ(packed) + d.getStepZ());
    }
    public long asLong() { return asLong(getX(), getY(), getZ()); }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }
    public static BlockPos containing(Position p) { return containing(p.x(), p.y(), p.z()); }

    @Override public BlockPos offset(int dx, int dy, int dz) { return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(getX() + dx, getY() + dy, getZ() + dz); }
    @Override public BlockPos offset(Vec3i o) { return offset(o.getX(), o.getY(), o.getZ()); }
    @Override public BlockPos subtract(Vec3i o) { return offset(-o.getX(), -o.getY(), -o.getZ()); }
    @Override public BlockPos multiply(int f) { return new BlockPos(getX() * f, getY() * f, getZ() * f); }
    @Override public BlockPos above() { return relative(Direction.UP); }
    @Override public BlockPos above(int n) { return relative(Direction.UP, n); }
    @Override public BlockPos below() { return relative(Direction.DOWN); }
    @Override public BlockPos below(int n) { return relative(Direction.DOWN, n); }
    @Override public BlockPos east() { return relative(Direction.EAST); }
    public BlockPos east(int n) { return relative(Direction.EAST, n); }
    public BlockPos relative(Direction d) { return relative(d, 1); }
    @Override public BlockPos relative(Direction d, int n) {
        return n == 0 ? this : new BlockPos(getX() + d.getStepX() * n, getY() + d.getStepY() * n, getZ() + d.getStepZ() * n);
    }
    public BlockPos relative(Direction.Axis axis, int n) {
        return n == 0 ? this : new BlockPos(getX() + axis.choose(n, 0, 0), getY() + axis.choose(0, n, 0), getZ() + axis.choose(0, 0, n));
    }
    @Override public BlockPos cross(Vec3i o) { return new BlockPos(super.cross(o)); }
    public BlockPos immutable() { return this; }
    public MutableBlockPos mutable() { return new MutableBlockPos(getX(), getY(), getZ()); }

    /** Every position in the box between the two corners, x fastest, then y, then z; one mutable cursor is reused. */
    public static Iterable<BlockPos> betweenClosed(int x0, int y0, int z0, int x1, int y1, int z1) {
        int ax = Math.min(x0, x1), ay = Math.min(y0, y1), az = Math.min(z0, z1);
        int sx = Math.abs(x1 - x0) + 1, sy = Math.abs(y1 - y0) + 1, sz = Math.abs(z1 - z0) + 1;
        long total = (long) sx * sy * sz;
        return () -> new Iterator<>() {
            final MutableBlockPos cursor = new MutableBlockPos();
            long i;
            public boolean hasNext() { return i < total; }
            public BlockPos next() {
                if (i >= total) throw new NoSuchElementException();
                long k = i++;
                return cursor.set(ax + (int) (k % sx), ay + (int) (k / sx % sy), az + (int) (k / sx / sy));
            }
        };
    }
    public static Iterable<BlockPos> betweenClosed(BlockPos a, BlockPos b) {
        return betweenClosed(a.getX(), a.getY(), a.getZ(), b.getX(), b.getY(), b.getZ());
    }
    public static Stream<BlockPos> betweenClosedStream(BlockPos a, BlockPos b) {
        return StreamSupport.stream(betweenClosed(a, b).spliterator(), false);
    }
    public static Stream<BlockPos> betweenClosedStream(net.minecraft.world.phys.AABB box) {
        return betweenClosedStream((int) Math.floor(box.minX), (int) Math.floor(box.minY), (int) Math.floor(box.minZ),
                (int) Math.floor(box.maxX), (int) Math.floor(box.maxY), (int) Math.floor(box.maxZ));
    }
    public static Stream<BlockPos> betweenClosedStream(int x0, int y0, int z0, int x1, int y1, int z1) {
        return StreamSupport.stream(betweenClosed(x0, y0, z0, x1, y1, z1).spliterator(), false);
    }

    /**
     * BlockPos.offset and relative return this when the shift is zero. The class doesn't override
     * them, so on a cursor they can give back the mutable cursor itself. Minecraft's
     * MutableBlockPos overrides them to return an immutable position. For example, pos.offset(0,
     * 0, 0) on a cursor that is later moved follows the cursor.
     */
    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() { this(0, 0, 0); }
        public MutableBlockPos(int x, int y, int z) { super(x, y, z); }
        public MutableBlockPos(double x, double y, double z) { this((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }

        public MutableBlockPos set(int x, int y, int z) { setX(x); setY(y); setZ(z); return this; }
        public MutableBlockPos set(double x, double y, double z) { return set((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
        public MutableBlockPos set(Vec3i v) { return set(v.getX(), v.getY(), v.getZ()); }
        public MutableBlockPos set(long packed) { return set(getX(packed), getY(packed), getZ(packed)); }
        public MutableBlockPos setWithOffset(Vec3i v, Direction d) { return set(v.getX() + d.getStepX(), v.getY() + d.getStepY(), v.getZ() + d.getStepZ()); }
        public MutableBlockPos setWithOffset(Vec3i v, int dx, int dy, int dz) { return set(v.getX() + dx, v.getY() + dy, v.getZ() + dz); }
        public MutableBlockPos setWithOffset(Vec3i v, Vec3i o) { return setWithOffset(v, o.getX(), o.getY(), o.getZ()); }
        public MutableBlockPos move(Direction d) { return move(d, 1); }
        public MutableBlockPos move(Direction d, int n) { return set(getX() + d.getStepX() * n, getY() + d.getStepY() * n, getZ() + d.getStepZ() * n); }
        public MutableBlockPos move(int dx, int dy, int dz) { return set(getX() + dx, getY() + dy, getZ() + dz); }
        public MutableBlockPos move(Vec3i v) { return move(v.getX(), v.getY(), v.getZ()); }
        @Override public MutableBlockPos setX(int x) { super.setX(x); return this; }
        @Override public MutableBlockPos setY(int y) { super.setY(y); return this; }
        @Override public MutableBlockPos setZ(int z) { super.setZ(z); return this; }
        @Override public BlockPos immutable() { return new BlockPos(this); }
    }
}
