package net.lorrotix.berksheeplesson.paint.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.paint.PaintGrid;
import net.lorrotix.berksheeplesson.paint.PatternLayers;
import net.lorrotix.berksheeplesson.paint.SurfaceStencils;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/**
 * The folder saved patterns live in.
 *
 * <p>The folder is {@code racing paints}, in the game folder: one PNG per pattern,
 * the pattern name and the creature in its file name, the pattern's layers stored
 * inside it. The old {@code berksheepmod/paints} folder is still read from, so that
 * patterns saved there are not lost.
 *
 * <p>All of it client-side.
 */
final class PaintFiles
{
    /** The folder, in the game folder. */
    static final String FOLDER = "racing paints";

    /** How a namespace and a creature path are written after the hyphen in a file name,
     *  since a colon or a slash cannot be part of a file name. */
    private static final char ID_COLON = '.';
    private static final char ID_SLASH = '%';

    /** The longest pattern part kept of a pattern NAME, before the creature is appended. */
    private static final int MAX_NAME = 50;

    private PaintFiles() {}

    // PATHS

    static Path folder()
    {
        return Minecraft.getInstance().gameDirectory.toPath().resolve(FOLDER);
    }

    static Path legacyFolder()
    {
        return Minecraft.getInstance().gameDirectory.toPath().resolve("berksheepmod").resolve("paints");
    }

    static void ensureFolder()
    {
        try {
            // Failure is ignored. Opening the folder afterwards may then find nothing.
            Files.createDirectories(folder());
        } catch (IOException | RuntimeException ignored) {}
    }

    // NAMING -- one file per pattern

    /** What of the NAME ends up in the file name: a file name is not allowed colons,
     *  or slashes, and not many else. */
    static String patternPart(String name)
    {
        // Hyphens become spaces, so a saved pattern part never holds one and the first hyphen in
        // the file name ends it. Worked example: " Storm-Cloud!! " gives "Storm Cloud_". Anything
        // that cleans down to nothing becomes "pattern".
        String clean = name.strip().replace('-', ' ').replaceAll("[^A-Za-z0-9 _]+", "_").replaceAll("\\s+", " ").replaceAll("_+", "_").strip();
        if (clean.length() > MAX_NAME) clean = clean.substring(0, MAX_NAME).strip();

        return clean.isEmpty() ? "pattern" : clean;
    }

    /** The creature, safe for a file name: its namespace, then dot, then its path, with
     *  the slash replaced by percent. */
    static String creaturePart(ResourceLocation creature)
    {
        return creature.getNamespace() + ID_COLON + creature.getPath().replace('/', ID_SLASH);
    }

    /** The pattern PART and the creature PART joined by a hyphen -- and {@link #creatureFrom}
     *  splits it again at one, telling which hyphen by {@code ResourceLocation} validity. */
    static String fileName(String name, ResourceLocation creature)
    {
        return patternPart(name) + "-" + creaturePart(creature);
    }

    static String nameFrom(String stem)
    {
        int split = splitAt(stem);

        // With no usable hyphen the whole stem is the name.
        return split < 0 ? stem : stem.substring(0, split);
    }

    /** The creature a file name ends with, or null when it names none. */
    @Nullable static ResourceLocation creatureFrom(String stem)
    {
        int split = splitAt(stem);

        return split < 0 ? null : idAt(stem, split);
    }

    /** The hyphen, going along the stem, with a creature behind it: a registered entity, or
     *  a known stencil kind, or failing both the first one with a valid id behind it. */
    private static int splitAt(String stem)
    {
        int fallback = -1;
        // Every hyphen is tried in order, because a hand-named file may have hyphens in its
        // pattern part. A registered entity or stencil wins at once; a merely valid id is kept
        // only if nothing better turns up.
        for (int at = stem.indexOf('-'); at >= 0; at = stem.indexOf('-', at + 1))
        {
            ResourceLocation id = idAt(stem, at);
            if (id == null) continue;

            if (BuiltInRegistries.ENTITY_TYPE.containsKey(id)) return at;
            if (id.getNamespace().equals("stencil") && SurfaceStencils.KINDS.contains(id.getPath())) return at;
            if (fallback < 0) fallback = at;
        }

        return fallback;
    }

    /** The creature id the stem has after the hyphen at this spot, folded to lowercase
     *  because that is the only case ResourceLocation will take. */
    @Nullable private static ResourceLocation idAt(String stem, int at)
    {
        if (at + 1 >= stem.length()) return null;

        String id = stem.substring(at + 1);
        int colon = id.indexOf(ID_COLON);
        if (colon <= 0 || colon + 1 >= id.length()) return null;

        // Only the first dot splits namespace from path, and percent turns back into slash. Worked
        // example: "Lightning-Minecraft.cow" at the hyphen (index 9) gives minecraft:cow. Anything
        // tryParse rejects gives null.
        return ResourceLocation.tryParse(id.substring(0, colon).toLowerCase(Locale.ROOT) + ":" + id.substring(colon + 1).replace(ID_SLASH, '/').toLowerCase(Locale.ROOT));
    }

    // THE FOLDER'S PATTERNS -- the new one first, then the old one for the ones not already listed

    /** The names of the PNGs in the folder, without their extensions: the one handle a
     *  pattern has, because a name IS a file name here. */
    static List<String> names()
    {
        List<String> names = new ArrayList<>();
        stems(folder(), names);

        List<String> old = new ArrayList<>();
        stems(legacyFolder(), old);
        // A stem in both folders is listed once. load looks in the new folder first, so that file
        // is the one used.
        old.stream().filter(stem -> !names.contains(stem)).forEach(names::add);

        return names;
    }

    private static void stems(Path folder, List<String> into)
    {
        try (Stream<Path> files = Files.list(folder)) {
            // Each folder is sorted by itself, and the new one comes first. Only a lowercase
            // ".png" counts. A missing folder throws, and the list is left as it was.
            files.map(path -> path.getFileName().toString()).filter(file -> file.endsWith(".png")).map(file -> file.substring(0, file.length() - 4)).sorted().forEach(into::add);
        } catch (IOException | RuntimeException ignored) {}
    }

    // SAVING -- the drawing as a PNG, its layers inside it

    static Path save(String name, ResourceLocation creature, PaintGrid grid, CompoundTag layers) throws IOException
    {
        Path folder = folder();
        Files.createDirectories(folder);

        Path picture = folder.resolve(fileName(name, creature) + ".png");

        // The image is closed as the block ends, after it has been written to disk.
        try (NativeImage image = new NativeImage(grid.width(), grid.height(), true)) {
            for (int y = 0; y < grid.height(); y++)
            {
                for (int x = 0; x < grid.width(); x++) image.setPixelRGBA(x, y, PaintTextures.abgr(grid.at(x, y)));
            }
            image.writeToFile(picture);
        }

        // Nothing is written for empty layers. readLayers returns an empty tag for such a picture
        // anyway.
        if (!layers.isEmpty()) writeLayers(picture, layers);

        return picture;
    }

    // THE LAYERS -- inside the PNG
    //
    // They are stored as a zTXt chunk: a compressed text chunk, which a PNG reader
    // ignores, so the file stays an ordinary picture. The keyword is the mod's own.

    private static final String LAYERS_KEYWORD = "berksheepmod:layers";
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A};

    /** The biggest layers chunk read back in, so a corrupted file cannot blow up on the way through. */
    private static final int MAX_LAYERS_TEXT = 8 << 20;

    /** Tucks the layers into the picture just written -- before the chunk that ends the
     *  file; a chunk has a length, a kind, its contents, and the checksum of the kind
     *  with the contents. */
    static void writeLayers(Path png, CompoundTag layers) throws IOException
    {
        byte[] file = Files.readAllBytes(png);
        int end = chunkAt(file, "IEND");

        if (end < 0) throw new IOException(png.getFileName() + " could not be read back to add its layers");

        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(LAYERS_KEYWORD.getBytes(StandardCharsets.ISO_8859_1));
        // The null byte that ends the keyword.
        data.write(0);
        // Compression method 0. readLayers skips this byte by starting two past the keyword's
        // null.
        data.write(0);
        // The packed layers are Base64 first, so the compressed text is plain Latin-1 as a zTXt
        // chunk expects. Then they are deflated, since zTXt compression method 0 is zlib deflate.
        data.write(deflate(Base64.getEncoder().encode(PatternLayers.pack(layers))));

        byte[] body = data.toByteArray();
        // The 12 extra bytes are the chunk's length, kind and checksum.
        ByteArrayOutputStream out = new ByteArrayOutputStream(file.length + body.length + 12);
        out.write(file, 0, end);
        writeInt(out, body.length);

        byte[] type = "zTXt".getBytes(StandardCharsets.ISO_8859_1);
        out.write(type);
        out.write(body);

        CRC32 crc = new CRC32();
        crc.update(type);
        crc.update(body);
        // The CRC covers the kind and the contents but not the length, as PNG requires. The int
        // cast keeps its low 32 bits.
        writeInt(out, (int) crc.getValue());
        // IEND and everything after it are copied back unchanged, so IEND stays the last chunk.
        out.write(file, end, file.length - end);
        Files.write(png, out.toByteArray());
    }

    /** The layers a picture carries. Empty when there are none: a picture with nothing
     *  to read is still a picture. */
    static CompoundTag readLayers(Path png)
    {
        try {
            byte[] file = Files.readAllBytes(png);

            if (!isPng(file)) return new CompoundTag();

            // Chunks are walked one by one from just after the signature. The first zTXt with this
            // keyword is the one returned.
            for (int at = PNG_SIGNATURE.length; at + 12 <= file.length;)
            {
                int length = readInt(file, at);
                // The sum is taken in long so a huge length cannot wrap past the check. A length
                // over 2^31-1 reads back negative and is refused too.
                if (length < 0 || at + 12L + length > file.length) break;

                String type = new String(file, at + 4, 4, StandardCharsets.ISO_8859_1);
                if (type.equals("IEND")) break;

                if (type.equals("zTXt"))
                {
                    int start = at + 8;
                    int stop = start + length;
                    int zero = start;
                    while (zero < stop && file[zero] != 0) zero++;

                    if (zero + 2 <= stop && LAYERS_KEYWORD.equals(new String(file, start, zero - start, StandardCharsets.ISO_8859_1)))
                    {
                        // zero is the null that ends the keyword; the compression method byte follows it
                        byte[] text = inflate(file, zero + 2, stop - (zero + 2));

                        return PatternLayers.unpack(Base64.getDecoder().decode(text));
                    }
                }

                // Every chunk costs 12 bytes besides its contents: length, kind and CRC.
                at += 12 + length;
            }
        } catch (IOException | RuntimeException ignored) {}

        return new CompoundTag();
    }

    private static boolean isPng(byte[] file)
    {
        return file.length >= PNG_SIGNATURE.length && Arrays.equals(Arrays.copyOf(file, PNG_SIGNATURE.length), PNG_SIGNATURE);
    }

    /** Where a chunk of this KIND starts, walking the real ones so the four bytes that
     *  look like a kind in the middle of a picture's compressed pixels are never taken
     *  for one; -1 when there is none, and for anything that is not a PNG at all. */
    private static int chunkAt(byte[] file, String wanted)
    {
        if (!isPng(file)) return -1;

        for (int at = PNG_SIGNATURE.length; at + 12 <= file.length;)
        {
            int length = readInt(file, at);
            if (length < 0 || at + 12L + length > file.length) return -1;

            if (new String(file, at + 4, 4, StandardCharsets.ISO_8859_1).equals(wanted)) return at;

            at += 12 + length;
        }

        return -1;
    }

    private static int readInt(byte[] b, int at)
    {
        // Big-endian, the byte order of PNG's length fields.
        return (b[at] & 0xFF) << 24 | (b[at + 1] & 0xFF) << 16 | (b[at + 2] & 0xFF) << 8 | (b[at + 3] & 0xFF);
    }

    private static void writeInt(ByteArrayOutputStream out, int value)
    {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    private static byte[] deflate(byte[] raw)
    {
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        deflater.setInput(raw);
        deflater.finish();

        ByteArrayOutputStream out = new ByteArrayOutputStream(raw.length / 2 + 64);
        byte[] chunk = new byte[4096];
        while (!deflater.finished()) out.write(chunk, 0, deflater.deflate(chunk));
        deflater.end();

        return out.toByteArray();
    }

    private static byte[] inflate(byte[] src, int offset, int length) throws IOException
    {
        Inflater inflater = new Inflater();
        inflater.setInput(src, offset, length);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];

        try {
            while (!inflater.finished())
            {
                int got = inflater.inflate(chunk);
                // Without this check, a stream cut short would return 0 forever and the loop would
                // never end.
                if (got == 0 && (inflater.needsInput() || inflater.needsDictionary())) throw new IOException("the layers chunk is cut short");
                out.write(chunk, 0, got);
                // The limit is checked after each write, so up to 8 MiB plus one 4096-byte chunk
                // is held before giving up.
                if (out.size() > MAX_LAYERS_TEXT) throw new IOException("the layers chunk is too big");
            }

            return out.toByteArray();
        } catch (DataFormatException e) {
            throw new IOException("the layers chunk is damaged", e);
        } finally {
            inflater.end();
        }
    }

    // LOADING -- the drawing, and the metadata that comes with it

    /** A pattern, as a brush loads it: the drawing, the creature it is for, and the layers it carries. */
    record Loaded(String name, ResourceLocation creature, PaintGrid grid, CompoundTag layers) {}

    /** Reads a pattern: the drawing from the PNG, the name and creature from its file name.
     *  When the file name names no creature, an old JSON sidecar in the legacy folder is
     *  read for the creature and the name. */
    static Loaded load(String asked) throws IOException
    {
        String stem = resolve(asked);
        if (stem == null) throw new IOException("no pattern called " + asked);

        Path picture = folder().resolve(stem + ".png");
        // The new folder wins whenever it has the file. Only otherwise is the legacy folder used.
        boolean legacy = !Files.exists(picture);
        if (legacy) picture = legacyFolder().resolve(stem + ".png");

        if (!Files.exists(picture)) throw new IOException("no pattern called " + stem);

        ResourceLocation creature = creatureFrom(stem);
        String name = nameFrom(stem);
        if (creature == null)
        {
            // The sidecar is only ever looked for in the legacy folder, and only when the file
            // name gave no creature.
            JsonObject about = about(legacyFolder().resolve(stem + ".json"));
            if (about != null)
            {
                if (about.has("entity")) creature = ResourceLocation.tryParse(about.get("entity").getAsString());
                if (about.has("name")) name = about.get("name").getAsString();
            }
        }
        if (creature == null) throw new IOException(stem + ".png does not say which creature it is for -- a pattern is named <pattern>-<mod>.<creature>.png, as in Lightning-minecraft.cow.png");

        try (InputStream in = Files.newInputStream(picture); NativeImage image = NativeImage.read(in)) {
            int width = image.getWidth();
            int height = image.getHeight();
            if (!PaintGrid.legal(width, height)) throw new IOException(stem + ".png is " + width + "x" + height + "; the most a pattern can be is 512 on a side");

            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++)
            {
                for (int x = 0; x < width; x++) pixels[y * width + x] = PaintTextures.abgr(image.getPixelRGBA(x, y));
            }

            // readLayers swallows its own errors, so damaged layers still load the drawing with an
            // empty tag.
            return new Loaded(name, creature, PaintGrid.of(width, height, pixels), readLayers(picture));
        }
    }

    /** The file stem a wanted pattern name picks out of the folder: an exact stem first,
     *  then a pattern part, then the name simplified to a file name of its own. */
    @Nullable private static String resolve(String asked)
    {
        String wanted = asked.strip();
        if (wanted.isEmpty()) return null;

        List<String> stems = names();

        // Each pass returns the first match in names() order, so new-folder files win over legacy
        // ones.
        for (String stem : stems)
        {
            if (stem.equalsIgnoreCase(wanted)) return stem;
        }
        for (String stem : stems)
        {
            if (nameFrom(stem).equalsIgnoreCase(wanted)) return stem;
        }
        // Worked example: "My Cow!" becomes "My Cow_", the pattern part patternPart gave the file
        // when it was saved.
        String flattened = patternPart(wanted);
        for (String stem : stems)
        {
            if (nameFrom(stem).equalsIgnoreCase(flattened)) return stem;
        }

        return null;
    }

    /** The parsed JSON sidecar, or null when there is none or it cannot be read. */
    @Nullable private static JsonObject about(Path path)
    {
        try {
            if (!Files.exists(path)) return null;

            // A file that is not a JSON object throws here and gives null, like a missing one.
            return JsonParser.parseString(Files.readString(path, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException | RuntimeException ignored) {
            return null;
        }
    }
}
