// Stand-in for Minecraft's ChunkMap (1.21.1 API): only what berksheepmod calls.
package net.minecraft.server.level;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.storage.LevelResource;

/**
 * The level's chunk storage: chunks are written to the dimension's region folder (r.X.Z.mca, one per 32x32 chunks,
 * plain compressed NBT here rather than the game's sector layout) when the level saves, and read back the first
 * time the chunk is needed.
 */
public class ChunkMap {
    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final RandomState randomState;
    private final Map<Long, ChunkHolder> holders = new HashMap<>();
    private final Path regionFolder;
    private final Map<Long, CompoundTag> regions = new HashMap<>();
    private final Set<Long> unsavedRegions = new HashSet<>();
    private final Path entityFolder;
    private final Set<Path> entityFiles = new HashSet<>();
    /** The chunk each player of the level stood in when its chunks were last loaded. */
    private final Map<ServerPlayer, Long> playerChunks = new HashMap<>();

    public ChunkMap(ServerLevel level, ChunkGenerator generator, RandomState randomState) {
        this.level = level;
        this.generator = generator;
        this.randomState = randomState;
        Path folder = DimensionType.getStorageFolder(level.dimension(), level.getServer().getWorldPath(LevelResource.ROOT));
        this.regionFolder = folder.resolve("region");
        this.entityFolder = folder.resolve("entities");
    }

    public ChunkGenerator generator() { return generator; }
    /**
     * The players' tickets: the chunks within 2 of each player's chunk are loaded whole, again only when the player
     * has moved to another chunk. Nothing unloads (the stand-in keeps its chunks).
     */
    void move(List<ServerPlayer> players) {
        playerChunks.keySet().retainAll(players);
        for (ServerPlayer player : players) {
            ChunkPos at = player.chunkPosition();
            Long last = playerChunks.put(player, at.toLong());
            if (last != null && last == at.toLong()) continue;
            for (int dx = -2; dx <= 2; dx++)
                for (int dz = -2; dz <= 2; dz++) level.getChunk(at.x + dx, at.z + dz, net.minecraft.world.level.chunk.status.ChunkStatus.FULL, true);
        }
    }
    public RandomState randomState() { return randomState; }
    @Nullable
    protected ChunkHolder getVisibleChunkIfPresent(long pos) { return holders.get(pos); }
    /** The chunk as last saved, if it ever was. */
    public CompletableFuture<Optional<CompoundTag>> read(ChunkPos pos) {
        // The future completes at once on the calling thread, from memory or the region file,
        // where the game reads chunks through a background I/O worker.
        return CompletableFuture.completedFuture(Optional.ofNullable(savedChunk(pos)));
    }

    @Nullable
    CompoundTag savedChunk(ChunkPos pos) {
        CompoundTag region = region(pos);
        String key = pos.x + "," + pos.z;
        return region.contains(key, Tag.TAG_COMPOUND) ? region.getCompound(key) : null;
    }

    private CompoundTag region(ChunkPos pos) {
        // Shifting the chunk coordinates right by 5 gives the region, so chunk (-1, 40) lies in
        // region (-1, 1) and file r.-1.1.mca.
        long key = ChunkPos.asLong(pos.x >> 5, pos.z >> 5);
        return regions.computeIfAbsent(key, k -> {
            Path file = regionFile(pos.x >> 5, pos.z >> 5);
            if (!Files.exists(file)) return new CompoundTag();
            try {
                return NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
            } catch (IOException e) {
                throw new UncheckedIOException("Could not read region " + file, e);
            }
        });
    }

    private Path regionFile(int rx, int rz) { return regionFolder.resolve("r." + rx + "." + rz + ".mca"); }

    /** Writes the chunk's blocks and block entities into its region (on disk at the next flush). */
    void save(LevelChunk chunk) {
        CompoundTag tag = new CompoundTag();
        ChunkPos pos = chunk.getPos();
        tag.putInt("xPos", pos.x);
        tag.putInt("zPos", pos.z);
        tag.putString("Status", "full");
        ListTag sections = new ListTag();
        LevelChunkSection[] all = chunk.getSections();
        for (int i = 0; i < all.length; i++) {
            if (all[i].hasOnlyAir()) continue;
            Map<BlockState, Integer> palette = new LinkedHashMap<>();
            int[] data = new int[4096];
            for (int y = 0; y < 16; y++)
                for (int z = 0; z < 16; z++)
                    for (int x = 0; x < 16; x++)
                        data[(y * 16 + z) * 16 + x] = palette.computeIfAbsent(all[i].getBlockState(x, y, z), s -> palette.size());
            CompoundTag section = new CompoundTag();
            section.putInt("Y", level.getSectionYFromSectionIndex(i));
            ListTag states = new ListTag();
            for (BlockState s : palette.keySet()) states.add(NbtUtils.writeBlockState(s));
            section.put("palette", states);
            // With up to 256 palette entries every index fits one byte, where the game packs
            // indices into a long array.
            if (palette.size() <= 256) {
                byte[] bytes = new byte[4096];
                for (int n = 0; n < 4096; n++) bytes[n] = (byte) data[n];
                section.putByteArray("data", bytes);
            } else {
                section.putIntArray("data", data);
            }
            sections.add(section);
        }
        tag.put("sections", sections);
        ListTag blockEntities = new ListTag();
        for (BlockEntity be : new ArrayList<>(chunk.getBlockEntities().values())) {
            if (be.isRemoved()) continue;
            CompoundTag saved = be.saveWithId(level.registryAccess());
            saved.putInt("x", be.getBlockPos().getX());
            saved.putInt("y", be.getBlockPos().getY());
            saved.putInt("z", be.getBlockPos().getZ());
            blockEntities.add(saved);
        }
        tag.put("block_entities", blockEntities);
        region(pos).put(pos.x + "," + pos.z, tag);
        unsavedRegions.add(ChunkPos.asLong(pos.x >> 5, pos.z >> 5));
    }

    /** Fills a fresh chunk from its saved tag: its blocks, then its block entities with their data. */
    void load(LevelChunk chunk, CompoundTag tag) {
        var blocks = level.holderLookup(Registries.BLOCK);
        ListTag sections = tag.getList("sections", Tag.TAG_COMPOUND);
        for (int n = 0; n < sections.size(); n++) {
            CompoundTag section = sections.getCompound(n);
            int index = level.getSectionIndexFromSectionY(section.getInt("Y"));
            if (index < 0 || index >= chunk.getSections().length) continue;
            ListTag states = section.getList("palette", Tag.TAG_COMPOUND);
            List<BlockState> palette = new ArrayList<>();
            for (int i = 0; i < states.size(); i++) palette.add(NbtUtils.readBlockState(blocks, states.getCompound(i)));
            byte[] bytes = section.getByteArray("data");
            int[] data = section.getIntArray("data");
            LevelChunkSection into = chunk.getSection(index);
            for (int i = 0; i < 4096; i++) {
                // The & 0xFF undoes the signed byte cast, so index 200 stored as -56 reads back as
                // 200.
                int id = bytes.length == 4096 ? bytes[i] & 0xFF : data[i];
                into.setBlockState(i & 15, i >> 8, (i >> 4) & 15, palette.get(id));
            }
        }
        ListTag blockEntities = tag.getList("block_entities", Tag.TAG_COMPOUND);
        for (int i = 0; i < blockEntities.size(); i++) {
            CompoundTag saved = blockEntities.getCompound(i);
            BlockPos pos = new BlockPos(saved.getInt("x"), saved.getInt("y"), saved.getInt("z"));
            BlockState state = chunk.getBlockState(pos);
            // The block entity is rebuilt from the block now at its position, not from the saved
            // id as the game does, so a block that is no longer an entity block drops the saved
            // data.
            BlockEntity be = state.getBlock() instanceof EntityBlock block ? block.newBlockEntity(pos, state) : null;
            if (be == null) continue;
            be.loadWithComponents(saved, level.registryAccess());
            chunk.addAndRegisterBlockEntity(be);
        }
    }

    /**
     * The level's saved entities join it again (every one at once: the stand-in keeps all its chunks loaded). An
     * entity that does not load is left out, as the game logs and skips it.
     */
    void loadEntities() {
        if (!Files.isDirectory(entityFolder)) return;
        List<Path> files;
        try (var list = Files.list(entityFolder)) {
            files = list.filter(f -> f.getFileName().toString().endsWith(".mca")).sorted().toList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Path file : files) {
            entityFiles.add(file);
            ListTag entities;
            try {
                entities = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()).getList("Entities", Tag.TAG_COMPOUND);
            } catch (IOException e) {
                throw new UncheckedIOException("Could not read entities " + file, e);
            }
            for (int i = 0; i < entities.size(); i++) {
                try {
                    net.minecraft.world.entity.EntityType.create(entities.getCompound(i), level).ifPresent(level::addFreshEntity);
                } catch (RuntimeException e) {
                    System.err.println("[save] an entity in " + file + " did not load: " + e);
                }
            }
        }
    }

    /** Writes the level's entities (players aside) into the entity regions of the chunks they stand in. */
    void saveEntities(Iterable<net.minecraft.world.entity.Entity> all) {
        Map<Long, ListTag> byRegion = new HashMap<>();
        for (net.minecraft.world.entity.Entity e : all) {
            if (e instanceof net.minecraft.world.entity.player.Player) continue;
            CompoundTag tag = new CompoundTag();
            if (!e.save(tag)) continue;
            ChunkPos at = e.chunkPosition();
            byRegion.computeIfAbsent(ChunkPos.asLong(at.x >> 5, at.z >> 5), k -> new ListTag()).add(tag);
        }
        try {
            Set<Path> written = new HashSet<>();
            for (Map.Entry<Long, ListTag> region : byRegion.entrySet()) {
                Files.createDirectories(entityFolder);
                CompoundTag root = new CompoundTag();
                root.put("Entities", region.getValue());
                // ChunkPos.asLong keeps x in the low 32 bits and z in the high ones, so the two
                // casts recover the region's x and z.
                Path file = entityFolder.resolve("r." + (int) (long) region.getKey() + "." + (int) (region.getKey() >>> 32) + ".mca");
                NbtIo.writeCompressed(root, file);
                written.add(file);
            }
            // Entity files that received no entities in this save are deleted, so entities that
            // left those regions or were removed do not come back at the next load.
            for (Path old : entityFiles) if (!written.contains(old)) Files.deleteIfExists(old);
            entityFiles.clear();
            entityFiles.addAll(written);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not write the entities of " + level.dimension().location(), e);
        }
    }

    /** Writes every region changed since the last flush. */
    void flush() {
        try {
            for (long key : unsavedRegions) {
                Files.createDirectories(regionFolder);
                NbtIo.writeCompressed(regions.get(key), regionFile((int) key, (int) (key >>> 32)));
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not write the regions of " + level.dimension().location(), e);
        }
        unsavedRegions.clear();
    }
}
