// Stand-in for Minecraft's RegionFile (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.chunk.storage;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import net.minecraft.world.level.ChunkPos;

/** An .mca region file: 1024 location entries, then 1024 timestamps, then the chunk sectors. */
public class RegionFile implements AutoCloseable {
    private final RegionStorageInfo info;
    private final Path path;
    private final FileChannel file;
    private final ByteBuffer header = ByteBuffer.allocate(8192);

    public RegionFile(RegionStorageInfo info, Path path, Path externalFileDir, boolean sync) throws IOException {
        this.info = info;
        this.path = path;
        this.file = sync ? FileChannel.open(path, StandardOpenOption.CREATE, StandardOpenOption.READ, StandardOpenOption.WRITE, StandardOpenOption.DSYNC)
                : FileChannel.open(path, StandardOpenOption.CREATE, StandardOpenOption.READ, StandardOpenOption.WRITE);
        if (file.size() >= 8192) {
            file.read(header, 0);
        } else {
            file.write(ByteBuffer.allocate(8192), 0);
        }
        header.clear();
    }

    private static int index(ChunkPos pos) { return pos.getRegionLocalX() + pos.getRegionLocalZ() * 32; }

    public boolean hasChunk(ChunkPos pos) { return header.getInt(index(pos) * 4) != 0; }

    /** Forgets the chunk: its location and timestamp entries are zeroed. */
    public void clear(ChunkPos pos) throws IOException {
        // This only zeroes the two header entries; Minecraft's clear also frees the chunk's
        // sectors and deletes any external file of it, whose folder the constructor here ignores.
        int i = index(pos);
        header.putInt(i * 4, 0);
        header.putInt(4096 + i * 4, 0);
        ByteBuffer zero = ByteBuffer.allocate(4);
        file.write(zero, i * 4L);
        zero.clear();
        file.write(zero, 4096 + i * 4L);
    }

    @Override public void close() throws IOException { file.close(); }
    @Override public String toString() { return info + " " + path; }
}
