// Stand-in for DataFixerUpper's RecordCodecBuilder (Mojang's library, as Minecraft 1.21.1 uses it): only what berksheepmod calls.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.kinds.K1;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/** One field of a record codec: how to get it from the object, and the map codec that reads and writes it. */
public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) { this.getter = getter; this.codec = codec; }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) { return new RecordCodecBuilder<>(getter, codec); }
    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, String name, Codec<F> codec) { return of(getter, codec.fieldOf(name)); }
    public static <O, F> RecordCodecBuilder<O, F> point(F value) { return of(o -> value, MapCodec.unit(value)); }
    public static <O, F> RecordCodecBuilder<O, F> unbox(App<Mu<O>, F> box) { return (RecordCodecBuilder<O, F>) box; }
    public static <O> Instance<O> instance() { return new Instance<>(); }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) { return mapCodec(builder).codec(); }
    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        return unbox(builder.apply(instance())).codec;
    }

    public static final class Mu<O> implements K1 {}

    public static final class Instance<O> implements Applicative<Mu<O>, Instance.Mu<O>> {
        public static final class Mu<O> {}

        public <A> App<RecordCodecBuilder.Mu<O>, A> point(A value) { return RecordCodecBuilder.point(value); }

        @Override @SuppressWarnings("unchecked")
        public <R> App<RecordCodecBuilder.Mu<O>, R> lift(List<? extends App<RecordCodecBuilder.Mu<O>, ?>> parts, Function<Object[], R> combine) {
            List<RecordCodecBuilder<O, Object>> fields = new ArrayList<>();
            for (App<RecordCodecBuilder.Mu<O>, ?> p : parts) fields.add((RecordCodecBuilder<O, Object>) p);
            MapCodec<R> whole = new MapCodec<>() {
                public <T> DataResult<R> decode(DynamicOps<T> ops, Map<String, T> input) {
                    Object[] values = new Object[fields.size()];
                    for (int i = 0; i < values.length; i++) {
                        DataResult<Object> r = fields.get(i).codec.decode(ops, input);
                        // Decoding stops at the first field that fails and returns only that
                        // field's message. DataFixerUpper's record codecs instead go on through
                        // the other fields and join every field's error message. The encode loop
                        // below also returns the first failing field's result, and by then the
                        // fields before it are already in prefix.
                        if (r instanceof DataResult.Error<Object> e) return DataResult.error(e::message);
                        values[i] = r.getOrThrow();
                    }
                    return DataResult.success(combine.apply(values));
                }
                public <T> DataResult<Map<String, T>> encode(R input, DynamicOps<T> ops, Map<String, T> prefix) {
                    for (RecordCodecBuilder<O, Object> f : fields) {
                        DataResult<Map<String, T>> r = f.codec.encode(f.getter.apply((O) input), ops, prefix);
                        if (r.isError()) return r;
                    }
                    return DataResult.success(prefix);
                }
                public String toString() { return "RecordCodec" + fields.stream().map(f -> f.codec.toString()).toList(); }
            };
            return new RecordCodecBuilder<>(o -> (R) o, whole);
        }

        public <T1> Products.P1<RecordCodecBuilder.Mu<O>, T1> group(App<RecordCodecBuilder.Mu<O>, T1> t1) { return new Products.P1<>(t1); }
        public <T1, T2> Products.P2<RecordCodecBuilder.Mu<O>, T1, T2> group(App<RecordCodecBuilder.Mu<O>, T1> t1, App<RecordCodecBuilder.Mu<O>, T2> t2) { return new Products.P2<>(t1, t2); }
        public <T1, T2, T3> Products.P3<RecordCodecBuilder.Mu<O>, T1, T2, T3> group(App<RecordCodecBuilder.Mu<O>, T1> t1, App<RecordCodecBuilder.Mu<O>, T2> t2, App<RecordCodecBuilder.Mu<O>, T3> t3) { return new Products.P3<>(t1, t2, t3); }
        public <T1, T2, T3, T4> Products.P4<RecordCodecBuilder.Mu<O>, T1, T2, T3, T4> group(App<RecordCodecBuilder.Mu<O>, T1> t1, App<RecordCodecBuilder.Mu<O>, T2> t2, App<RecordCodecBuilder.Mu<O>, T3> t3, App<RecordCodecBuilder.Mu<O>, T4> t4) { return new Products.P4<>(t1, t2, t3, t4); }
        public <T1, T2, T3, T4, T5> Products.P5<RecordCodecBuilder.Mu<O>, T1, T2, T3, T4, T5> group(App<RecordCodecBuilder.Mu<O>, T1> t1, App<RecordCodecBuilder.Mu<O>, T2> t2, App<RecordCodecBuilder.Mu<O>, T3> t3, App<RecordCodecBuilder.Mu<O>, T4> t4, App<RecordCodecBuilder.Mu<O>, T5> t5) { return new Products.P5<>(t1, t2, t3, t4, t5); }
        public <T1, T2, T3, T4, T5, T6> Products.P6<RecordCodecBuilder.Mu<O>, T1, T2, T3, T4, T5, T6> group(App<RecordCodecBuilder.Mu<O>, T1> t1, App<RecordCodecBuilder.Mu<O>, T2> t2, App<RecordCodecBuilder.Mu<O>, T3> t3, App<RecordCodecBuilder.Mu<O>, T4> t4, App<RecordCodecBuilder.Mu<O>, T5> t5, App<RecordCodecBuilder.Mu<O>, T6> t6) { return new Products.P6<>(t1, t2, t3, t4, t5, t6); }
        public <T1, T2, T3, T4, T5, T6, T7> Products.P7<RecordCodecBuilder.Mu<O>, T1, T2, T3, T4, T5, T6, T7> group(App<RecordCodecBuilder.Mu<O>, T1> t1, App<RecordCodecBuilder.Mu<O>, T2> t2, App<RecordCodecBuilder.Mu<O>, T3> t3, App<RecordCodecBuilder.Mu<O>, T4> t4, App<RecordCodecBuilder.Mu<O>, T5> t5, App<RecordCodecBuilder.Mu<O>, T6> t6, App<RecordCodecBuilder.Mu<O>, T7> t7) { return new Products.P7<>(t1, t2, t3, t4, t5, t6, t7); }
        public <T1, T2, T3, T4, T5, T6, T7, T8> Products.P8<RecordCodecBuilder.Mu<O>, T1, T2, T3, T4, T5, T6, T7, T8> group(App<RecordCodecBuilder.Mu<O>, T1> t1, App<RecordCodecBuilder.Mu<O>, T2> t2, App<RecordCodecBuilder.Mu<O>, T3> t3, App<RecordCodecBuilder.Mu<O>, T4> t4, App<RecordCodecBuilder.Mu<O>, T5> t5, App<RecordCodecBuilder.Mu<O>, T6> t6, App<RecordCodecBuilder.Mu<O>, T7> t7, App<RecordCodecBuilder.Mu<O>, T8> t8) { return new Products.P8<>(t1, t2, t3, t4, t5, t6, t7, t8); }
        public <T1, T2, T3, T4, T5, T6, T7, T8, T9> Products.P9<RecordCodecBuilder.Mu<O>, T1, T2, T3, T4, T5, T6, T7, T8, T9> group(App<RecordCodecBuilder.Mu<O>, T1> t1, App<RecordCodecBuilder.Mu<O>, T2> t2, App<RecordCodecBuilder.Mu<O>, T3> t3, App<RecordCodecBuilder.Mu<O>, T4> t4, App<RecordCodecBuilder.Mu<O>, T5> t5, App<RecordCodecBuilder.Mu<O>, T6> t6, App<RecordCodecBuilder.Mu<O>, T7> t7, App<RecordCodecBuilder.Mu<O>, T8> t8, App<RecordCodecBuilder.Mu<O>, T9> t9) { return new Products.P9<>(t1, t2, t3, t4, t5, t6, t7, t8, t9); }
        public <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> Products.P10<RecordCodecBuilder.Mu<O>, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> group(App<RecordCodecBuilder.Mu<O>, T1> t1, App<RecordCodecBuilder.Mu<O>, T2> t2, App<RecordCodecBuilder.Mu<O>, T3> t3, App<RecordCodecBuilder.Mu<O>, T4> t4, App<RecordCodecBuilder.Mu<O>, T5> t5, App<RecordCodecBuilder.Mu<O>, T6> t6, App<RecordCodecBuilder.Mu<O>, T7> t7, App<RecordCodecBuilder.Mu<O>, T8> t8, App<RecordCodecBuilder.Mu<O>, T9> t9, App<RecordCodecBuilder.Mu<O>, T10> t10) { return new Products.P10<>(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10); }
        public <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11> Products.P11<RecordCodecBuilder.Mu<O>, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11> group(App<RecordCodecBuilder.Mu<O>, T1> t1, App<RecordCodecBuilder.Mu<O>, T2> t2, App<RecordCodecBuilder.Mu<O>, T3> t3, App<RecordCodecBuilder.Mu<O>, T4> t4, App<RecordCodecBuilder.Mu<O>, T5> t5, App<RecordCodecBuilder.Mu<O>, T6> t6, App<RecordCodecBuilder.Mu<O>, T7> t7, App<RecordCodecBuilder.Mu<O>, T8> t8, App<RecordCodecBuilder.Mu<O>, T9> t9, App<RecordCodecBuilder.Mu<O>, T10> t10, App<RecordCodecBuilder.Mu<O>, T11> t11) { return new Products.P11<>(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11); }
        public <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12> Products.P12<RecordCodecBuilder.Mu<O>, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12> group(App<RecordCodecBuilder.Mu<O>, T1> t1, App<RecordCodecBuilder.Mu<O>, T2> t2, App<RecordCodecBuilder.Mu<O>, T3> t3, App<RecordCodecBuilder.Mu<O>, T4> t4, App<RecordCodecBuilder.Mu<O>, T5> t5, App<RecordCodecBuilder.Mu<O>, T6> t6, App<RecordCodecBuilder.Mu<O>, T7> t7, App<RecordCodecBuilder.Mu<O>, T8> t8, App<RecordCodecBuilder.Mu<O>, T9> t9, App<RecordCodecBuilder.Mu<O>, T10> t10, App<RecordCodecBuilder.Mu<O>, T11> t11, App<RecordCodecBuilder.Mu<O>, T12> t12) { return new Products.P12<>(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12); }
        public <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13> Products.P13<RecordCodecBuilder.Mu<O>, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13> group(App<RecordCodecBuilder.Mu<O>, T1> t1, App<RecordCodecBuilder.Mu<O>, T2> t2, App<RecordCodecBuilder.Mu<O>, T3> t3, App<RecordCodecBuilder.Mu<O>, T4> t4, App<RecordCodecBuilder.Mu<O>, T5> t5, App<RecordCodecBuilder.Mu<O>, T6> t6, App<RecordCodecBuilder.Mu<O>, T7> t7, App<RecordCodecBuilder.Mu<O>, T8> t8, App<RecordCodecBuilder.Mu<O>, T9> t9, App<RecordCodecBuilder.Mu<O>, T10> t10, App<RecordCodecBuilder.Mu<O>, T11> t11, App<RecordCodecBuilder.Mu<O>, T12> t12, App<RecordCodecBuilder.Mu<O>, T13> t13) { return new Products.P13<>(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, t13); }
        public <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> Products.P14<RecordCodecBuilder.Mu<O>, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> group(App<RecordCodecBuilder.Mu<O>, T1> t1, App<RecordCodecBuilder.Mu<O>, T2> t2, App<RecordCodecBuilder.Mu<O>, T3> t3, App<RecordCodecBuilder.Mu<O>, T4> t4, App<RecordCodecBuilder.Mu<O>, T5> t5, App<RecordCodecBuilder.Mu<O>, T6> t6, App<RecordCodecBuilder.Mu<O>, T7> t7, App<RecordCodecBuilder.Mu<O>, T8> t8, App<RecordCodecBuilder.Mu<O>, T9> t9, App<RecordCodecBuilder.Mu<O>, T10> t10, App<RecordCodecBuilder.Mu<O>, T11> t11, App<RecordCodecBuilder.Mu<O>, T12> t12, App<RecordCodecBuilder.Mu<O>, T13> t13, App<RecordCodecBuilder.Mu<O>, T14> t14) { return new Products.P14<>(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, t13, t14); }
        public <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15> Products.P15<RecordCodecBuilder.Mu<O>, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15> group(App<RecordCodecBuilder.Mu<O>, T1> t1, App<RecordCodecBuilder.Mu<O>, T2> t2, App<RecordCodecBuilder.Mu<O>, T3> t3, App<RecordCodecBuilder.Mu<O>, T4> t4, App<RecordCodecBuilder.Mu<O>, T5> t5, App<RecordCodecBuilder.Mu<O>, T6> t6, App<RecordCodecBuilder.Mu<O>, T7> t7, App<RecordCodecBuilder.Mu<O>, T8> t8, App<RecordCodecBuilder.Mu<O>, T9> t9, App<RecordCodecBuilder.Mu<O>, T10> t10, App<RecordCodecBuilder.Mu<O>, T11> t11, App<RecordCodecBuilder.Mu<O>, T12> t12, App<RecordCodecBuilder.Mu<O>, T13> t13, App<RecordCodecBuilder.Mu<O>, T14> t14, App<RecordCodecBuilder.Mu<O>, T15> t15) { return new Products.P15<>(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, t13, t14, t15); }
        public <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> Products.P16<RecordCodecBuilder.Mu<O>, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> group(App<RecordCodecBuilder.Mu<O>, T1> t1, App<RecordCodecBuilder.Mu<O>, T2> t2, App<RecordCodecBuilder.Mu<O>, T3> t3, App<RecordCodecBuilder.Mu<O>, T4> t4, App<RecordCodecBuilder.Mu<O>, T5> t5, App<RecordCodecBuilder.Mu<O>, T6> t6, App<RecordCodecBuilder.Mu<O>, T7> t7, App<RecordCodecBuilder.Mu<O>, T8> t8, App<RecordCodecBuilder.Mu<O>, T9> t9, App<RecordCodecBuilder.Mu<O>, T10> t10, App<RecordCodecBuilder.Mu<O>, T11> t11, App<RecordCodecBuilder.Mu<O>, T12> t12, App<RecordCodecBuilder.Mu<O>, T13> t13, App<RecordCodecBuilder.Mu<O>, T14> t14, App<RecordCodecBuilder.Mu<O>, T15> t15, App<RecordCodecBuilder.Mu<O>, T16> t16) { return new Products.P16<>(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, t13, t14, t15, t16); }
    }
}
