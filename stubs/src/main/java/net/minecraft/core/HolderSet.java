// Stand-in for Minecraft's HolderSet (1.21.1 API): only what berksheepmod calls.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Stream;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    Stream<Holder<T>> stream();
    int size();
    Holder<T> get(int index);
    boolean contains(Holder<T> holder);
    Optional<TagKey<T>> unwrapKey();

    @SafeVarargs
    static <T> Direct<T> direct(Holder<T>... holders) { return new Direct<>(List.of(holders)); }
    static <T> Direct<T> direct(List<? extends Holder<T>> holders) { return new Direct<>(List.copyOf(holders)); }
    static <E, T> Direct<T> direct(Function<E, Holder<T>> f, Collection<E> values) {
        List<Holder<T>> l = new ArrayList<>();
        for (E e : values) l.add(f.apply(e));
        return new Direct<>(l);
    }
    static <T> Direct<T> empty() { return new Direct<>(List.of()); }

    abstract class ListBacked<T> implements HolderSet<T> {
        protected abstract List<Holder<T>> contents();
        @Override public Stream<Holder<T>> stream() { return contents().stream(); }
        @Override public int size() { return contents().size(); }
        @Override public Holder<T> get(int i) { return contents().get(i); }
        @Override public Iterator<Holder<T>> iterator() { return contents().iterator(); }
    }

    class Direct<T> extends ListBacked<T> {
        private final List<Holder<T>> contents;

        Direct(List<Holder<T>> contents) { this.contents = contents; }
        @Override protected List<Holder<T>> contents() { return contents; }
        @Override public boolean contains(Holder<T> h) {
            // Matches a holder that is the same object or for which is(h) holds. So separate
            // references with one key, or direct holders of the same value object, count as
            // contained. The game's Direct set instead checks membership in a set built from its
            // holders.
            for (Holder<T> c : contents) if (c == h || c.is(h)) return true;
            return false;
        }
        @Override public Optional<TagKey<T>> unwrapKey() { return Optional.empty(); }
        @Override public String toString() { return "DirectSet" + contents; }
    }

    /** The members of one tag; bound when the registry's tags are bound. */
    class Named<T> extends ListBacked<T> {
        private final TagKey<T> key;
        private List<Holder<T>> contents = List.of();

        public Named(TagKey<T> key) { this.key = key; }
        public TagKey<T> key() { return key; }
        public void bind(List<Holder<T>> c) { this.contents = List.copyOf(c); }
        @Override protected List<Holder<T>> contents() { return contents; }
        @Override public boolean contains(Holder<T> h) { return h.is(key); }
        @Override public Optional<TagKey<T>> unwrapKey() { return Optional.of(key); }
        @Override public String toString() { return "NamedSet(" + key + ")" + contents; }
    }
}
