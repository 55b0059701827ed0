// Stand-in for DataFixerUpper's Products (Mojang's library, as Minecraft 1.21.1 uses it): only what berksheepmod calls.
package com.mojang.datafixers;

import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.kinds.K1;
import com.mojang.datafixers.util.*;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

public interface Products {
    record P1<F extends K1, T1>(App<F, T1> t1) {
        /**
         * Passes the fields to the Applicative's lift as one list; DataFixerUpper's real records
         * apply through point and the Applicative's ap methods instead.
         */
        @SuppressWarnings("unchecked") public <R> App<F, R> apply(Applicative<F, ?> instance, Function<T1, R> f) {
            return instance.lift(List.of(t1), a -> f.apply((T1) a[0]));
        }
        public <T2> P2<F, T1, T2> and(App<F, T2> t) { return new P2<>(t1, t); }
        public <T2> P2<F, T1, T2> and(P1<F, T2> o) { return new P2<>(t1, o.t1()); }
        public <T2, T3> P3<F, T1, T2, T3> and(P2<F, T2, T3> o) { return new P3<>(t1, o.t1(), o.t2()); }
        public <T2, T3, T4> P4<F, T1, T2, T3, T4> and(P3<F, T2, T3, T4> o) { return new P4<>(t1, o.t1(), o.t2(), o.t3()); }
        public <T2, T3, T4, T5> P5<F, T1, T2, T3, T4, T5> and(P4<F, T2, T3, T4, T5> o) { return new P5<>(t1, o.t1(), o.t2(), o.t3(), o.t4()); }
        public <T2, T3, T4, T5, T6> P6<F, T1, T2, T3, T4, T5, T6> and(P5<F, T2, T3, T4, T5, T6> o) { return new P6<>(t1, o.t1(), o.t2(), o.t3(), o.t4(), o.t5()); }
        public <T2, T3, T4, T5, T6, T7> P7<F, T1, T2, T3, T4, T5, T6, T7> and(P6<F, T2, T3, T4, T5, T6, T7> o) { return new P7<>(t1, o.t1(), o.t2(), o.t3(), o.t4(), o.t5(), o.t6()); }
        public <T2, T3, T4, T5, T6, T7, T8> P8<F, T1, T2, T3, T4, T5, T6, T7, T8> and(P7<F, T2, T3, T4, T5, T6, T7, T8> o) { return new P8<>(t1, o.t1(), o.t2(), o.t3(), o.t4(), o.t5(), o.t6(), o.t7()); }
        public <T2, T3, T4, T5, T6, T7, T8, T9> P9<F, T1, T2, T3, T4, T5, T6, T7, T8, T9> and(P8<F, T2, T3, T4, T5, T6, T7, T8, T9> o) { return new P9<>(t1, o.t1(), o.t2(), o.t3(), o.t4(), o.t5(), o.t6(), o.t7(), o.t8()); }
        public <T2, T3, T4, T5, T6, T7, T8, T9, T10> P10<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> and(P9<F, T2, T3, T4, T5, T6, T7, T8, T9, T10> o) { return new P10<>(t1, o.t1(), o.t2(), o.t3(), o.t4(), o.t5(), o.t6(), o.t7(), o.t8(), o.t9()); }
        public <T2, T3, T4, T5, T6, T7, T8, T9, T10, T11> P11<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11> and(P10<F, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11> o) { return new P11<>(t1, o.t1(), o.t2(), o.t3(), o.t4(), o.t5(), o.t6(), o.t7(), o.t8(), o.t9(), o.t10()); }
        public <T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12> P12<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12> and(P11<F, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12> o) { return new P12<>(t1, o.t1(), o.t2(), o.t3(), o.t4(), o.t5(), o.t6(), o.t7(), o.t8(), o.t9(), o.t10(), o.t11()); }
        public <T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13> P13<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13> and(P12<F, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13> o) { return new P13<>(t1, o.t1(), o.t2(), o.t3(), o.t4(), o.t5(), o.t6(), o.t7(), o.t8(), o.t9(), o.t10(), o.t11(), o.t12()); }
        public <T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> P14<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> and(P13<F, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> o) { return new P14<>(t1, o.t1(), o.t2(), o.t3(), o.t4(), o.t5(), o.t6(), o.t7(), o.t8(), o.t9(), o.t10(), o.t11(), o.t12(), o.t13()); }
        public <T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15> P15<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15> and(P14<F, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15> o) { return new P15<>(t1, o.t1(), o.t2(), o.t3(), o.t4(), o.t5(), o.t6(), o.t7(), o.t8(), o.t9(), o.t10(), o.t11(), o.t12(), o.t13(), o.t14()); }
        public <T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> P16<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> and(P15<F, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> o) { return new P16<>(t1, o.t1(), o.t2(), o.t3(), o.t4(), o.t5(), o.t6(), o.t7(), o.t8(), o.t9(), o.t10(), o.t11(), o.t12(), o.t13(), o.t14(), o.t15()); }
    }
    record P2<F extends K1, T1, T2>(App<F, T1> t1, App<F, T2> t2) {
        @SuppressWarnings("unchecked") public <R> App<F, R> apply(Applicative<F, ?> instance, BiFunction<T1, T2, R> f) {
            return instance.lift(List.of(t1, t2), a -> f.apply((T1) a[0], (T2) a[1]));
        }
        public <T3> P3<F, T1, T2, T3> and(App<F, T3> t) { return new P3<>(t1, t2, t); }
        public <T3> P3<F, T1, T2, T3> and(P1<F, T3> o) { return new P3<>(t1, t2, o.t1()); }
        public <T3, T4> P4<F, T1, T2, T3, T4> and(P2<F, T3, T4> o) { return new P4<>(t1, t2, o.t1(), o.t2()); }
        public <T3, T4, T5> P5<F, T1, T2, T3, T4, T5> and(P3<F, T3, T4, T5> o) { return new P5<>(t1, t2, o.t1(), o.t2(), o.t3()); }
        public <T3, T4, T5, T6> P6<F, T1, T2, T3, T4, T5, T6> and(P4<F, T3, T4, T5, T6> o) { return new P6<>(t1, t2, o.t1(), o.t2(), o.t3(), o.t4()); }
        public <T3, T4, T5, T6, T7> P7<F, T1, T2, T3, T4, T5, T6, T7> and(P5<F, T3, T4, T5, T6, T7> o) { return new P7<>(t1, t2, o.t1(), o.t2(), o.t3(), o.t4(), o.t5()); }
        public <T3, T4, T5, T6, T7, T8> P8<F, T1, T2, T3, T4, T5, T6, T7, T8> and(P6<F, T3, T4, T5, T6, T7, T8> o) { return new P8<>(t1, t2, o.t1(), o.t2(), o.t3(), o.t4(), o.t5(), o.t6()); }
        public <T3, T4, T5, T6, T7, T8, T9> P9<F, T1, T2, T3, T4, T5, T6, T7, T8, T9> and(P7<F, T3, T4, T5, T6, T7, T8, T9> o) { return new P9<>(t1, t2, o.t1(), o.t2(), o.t3(), o.t4(), o.t5(), o.t6(), o.t7()); }
        public <T3, T4, T5, T6, T7, T8, T9, T10> P10<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> and(P8<F, T3, T4, T5, T6, T7, T8, T9, T10> o) { return new P10<>(t1, t2, o.t1(), o.t2(), o.t3(), o.t4(), o.t5(), o.t6(), o.t7(), o.t8()); }
        public <T3, T4, T5, T6, T7, T8, T9, T10, T11> P11<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11> and(P9<F, T3, T4, T5, T6, T7, T8, T9, T10, T11> o) { return new P11<>(t1, t2, o.t1(), o.t2(), o.t3(), o.t4(), o.t5(), o.t6(), o.t7(), o.t8(), o.t9()); }
        public <T3, T4, T5, T6, T7, T8, T9, T10, T11, T12> P12<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12> and(P10<F, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12> o) { return new P12<>(t1, t2, o.t1(), o.t2(), o.t3(), o.t4(), o.t5(), o.t6(), o.t7(), o.t8(), o.t9(), o.t10()); }
        public <T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13> P13<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13> and(P11<F, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13> o) { return new P13<>(t1, t2, o.t1(), o.t2(), o.t3(), o.t4(), o.t5(), o.t6(), o.t7(), o.t8(), o.t9(), o.t10(), o.t11()); }
        public <T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> P14<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> and(P12<F, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> o) { return new P14<>(t1, t2, o.t1(), o.t2(), o.t3(), o.t4(), o.t5(), o.t6(), o.t7(), o.t8(), o.t9(), o.t10(), o.t11(), o.t12()); }
        public <T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15> P15<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15> and(P13<F, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15> o) { return new P15<>(t1, t2, o.t1(), o.t2(), o.t3(), o.t4(), o.t5(), o.t6(), o.t7(), o.t8(), o.t9(), o.t10(), o.t11(), o.t12(), o.t13()); }
        public <T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> P16<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> and(P14<F, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> o) { return new P16<>(t1, t2, o.t1(), o.t2(), o.t3(), o.t4(), o.t5(), o.t6(), o.t7(), o.t8(), o.t9(), o.t10(), o.t11(), o.t12(), o.t13(), o.t14()); }
    }
    record P3<F extends K1, T1, T2, T3>(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3) {
        @SuppressWarnings("unchecked") public <R> App<F, R> apply(Applicative<F, ?> instance, Function3<T1, T2, T3, R> f) {
            return instance.lift(List.of(t1, t2, t3), a -> f.apply((T1) a[0], (T2) a[1], (T3) a[2]));
        }
        public <T4> P4<F, T1, T2, T3, T4> and(App<F, T4> t) { return new P4<>(t1, t2, t3, t); }
        public <T4> P4<F, T1, T2, T3, T4> and(P1<F, T4> o) { return new P4<>(t1, t2, t3, o.t1()); }
        public <T4, T5> P5<F, T1, T2, T3, T4, T5> and(P2<F, T4, T5> o) { return new P5<>(t1, t2, t3, o.t1(), o.t2()); }
        public <T4, T5, T6> P6<F, T1, T2, T3, T4, T5, T6> and(P3<F, T4, T5, T6> o) { return new P6<>(t1, t2, t3, o.t1(), o.t2(), o.t3()); }
        public <T4, T5, T6, T7> P7<F, T1, T2, T3, T4, T5, T6, T7> and(P4<F, T4, T5, T6, T7> o) { return new P7<>(t1, t2, t3, o.t1(), o.t2(), o.t3(), o.t4()); }
        public <T4, T5, T6, T7, T8> P8<F, T1, T2, T3, T4, T5, T6, T7, T8> and(P5<F, T4, T5, T6, T7, T8> o) { return new P8<>(t1, t2, t3, o.t1(), o.t2(), o.t3(), o.t4(), o.t5()); }
        public <T4, T5, T6, T7, T8, T9> P9<F, T1, T2, T3, T4, T5, T6, T7, T8, T9> and(P6<F, T4, T5, T6, T7, T8, T9> o) { return new P9<>(t1, t2, t3, o.t1(), o.t2(), o.t3(), o.t4(), o.t5(), o.t6()); }
        public <T4, T5, T6, T7, T8, T9, T10> P10<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> and(P7<F, T4, T5, T6, T7, T8, T9, T10> o) { return new P10<>(t1, t2, t3, o.t1(), o.t2(), o.t3(), o.t4(), o.t5(), o.t6(), o.t7()); }
        public <T4, T5, T6, T7, T8, T9, T10, T11> P11<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11> and(P8<F, T4, T5, T6, T7, T8, T9, T10, T11> o) { return new P11<>(t1, t2, t3, o.t1(), o.t2(), o.t3(), o.t4(), o.t5(), o.t6(), o.t7(), o.t8()); }
        public <T4, T5, T6, T7, T8, T9, T10, T11, T12> P12<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12> and(P9<F, T4, T5, T6, T7, T8, T9, T10, T11, T12> o) { return new P12<>(t1, t2, t3, o.t1(), o.t2(), o.t3(), o.t4(), o.t5(), o.t6(), o.t7(), o.t8(), o.t9()); }
        public <T4, T5, T6, T7, T8, T9, T10, T11, T12, T13> P13<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13> and(P10<F, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13> o) { return new P13<>(t1, t2, t3, o.t1(), o.t2(), o.t3(), o.t4(), o.t5(), o.t6(), o.t7(), o.t8(), o.t9(), o.t10()); }
        public <T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> P14<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> and(P11<F, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> o) { return new P14<>(t1, t2, t3, o.t1(), o.t2(), o.t3(), o.t4(), o.t5(), o.t6(), o.t7(), o.t8(), o.t9(), o.t10(), o.t11()); }
        public <T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15> P15<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15> and(P12<F, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15> o) { return new P15<>(t1, t2, t3, o.t1(), o.t2(), o.t3(), o.t4(), o.t5(), o.t6(), o.t7(), o.t8(), o.t9(), o.t10(), o.t11(), o.t12()); }
        public <T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> P16<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> and(P13<F, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> o) { return new P16<>(t1, t2, t3, o.t1(), o.t2(), o.t3(), o.t4(), o.t5(), o.t6(), o.t7(), o.t8(), o.t9(), o.t10(), o.t11(), o.t12(), o.t13()); }
    }
    record P4<F extends K1, T1, T2, T3, T4>(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4) {
        @SuppressWarnings("unchecked") public <R> App<F, R> apply(Applicative<F, ?> instance, Function4<T1, T2, T3, T4, R> f) {
            return instance.lift(List.of(t1, t2, t3, t4), a -> f.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3]));
        }
        public <T5> P5<F, T1, T2, T3, T4, T5> and(App<F, T5> t) { return new P5<>(t1, t2, t3, t4, t); }
        public <T5> P5<F, T1, T2, T3, T4, T5> and(P1<F, T5> o) { return new P5<>(t1, t2, t3, t4, o.t1()); }
        public <T5, T6> P6<F, T1, T2, T3, T4, T5, T6> and(P2<F, T5, T6> o) { return new P6<>(t1, t2, t3, t4, o.t1(), o.t2()); }
        public <T5, T6, T7> P7<F, T1, T2, T3, T4, T5, T6, T7> and(P3<F, T5, T6, T7> o) { return new P7<>(t1, t2, t3, t4, o.t1(), o.t2(), o.t3()); }
        public <T5, T6, T7, T8> P8<F, T1, T2, T3, T4, T5, T6, T7, T8> and(P4<F, T5, T6, T7, T8> o) { return new P8<>(t1, t2, t3, t4, o.t1(), o.t2(), o.t3(), o.t4()); }
        public <T5, T6, T7, T8, T9> P9<F, T1, T2, T3, T4, T5, T6, T7, T8, T9> and(P5<F, T5, T6, T7, T8, T9> o) { return new P9<>(t1, t2, t3, t4, o.t1(), o.t2(), o.t3(), o.t4(), o.t5()); }
        public <T5, T6, T7, T8, T9, T10> P10<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> and(P6<F, T5, T6, T7, T8, T9, T10> o) { return new P10<>(t1, t2, t3, t4, o.t1(), o.t2(), o.t3(), o.t4(), o.t5(), o.t6()); }
        public <T5, T6, T7, T8, T9, T10, T11> P11<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11> and(P7<F, T5, T6, T7, T8, T9, T10, T11> o) { return new P11<>(t1, t2, t3, t4, o.t1(), o.t2(), o.t3(), o.t4(), o.t5(), o.t6(), o.t7()); }
        public <T5, T6, T7, T8, T9, T10, T11, T12> P12<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12> and(P8<F, T5, T6, T7, T8, T9, T10, T11, T12> o) { return new P12<>(t1, t2, t3, t4, o.t1(), o.t2(), o.t3(), o.t4(), o.t5(), o.t6(), o.t7(), o.t8()); }
        public <T5, T6, T7, T8, T9, T10, T11, T12, T13> P13<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13> and(P9<F, T5, T6, T7, T8, T9, T10, T11, T12, T13> o) { return new P13<>(t1, t2, t3, t4, o.t1(), o.t2(), o.t3(), o.t4(), o.t5(), o.t6(), o.t7(), o.t8(), o.t9()); }
        public <T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> P14<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> and(P10<F, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> o) { return new P14<>(t1, t2, t3, t4, o.t1(), o.t2(), o.t3(), o.t4(), o.t5(), o.t6(), o.t7(), o.t8(), o.t9(), o.t10()); }
        public <T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15> P15<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15> and(P11<F, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15> o) { return new P15<>(t1, t2, t3, t4, o.t1(), o.t2(), o.t3(), o.t4(), o.t5(), o.t6(), o.t7(), o.t8(), o.t9(), o.t10(), o.t11()); }
        public <T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> P16<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> and(P12<F, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> o) { return new P16<>(t1, t2, t3, t4, o.t1(), o.t2(), o.t3(), o.t4(), o.t5(), o.t6(), o.t7(), o.t8(), o.t9(), o.t10(), o.t11(), o.t12()); }
    }
    record P5<F extends K1, T1, T2, T3, T4, T5>(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5) {
        @SuppressWarnings("unchecked") public <R> App<F, R> apply(Applicative<F, ?> instance, Function5<T1, T2, T3, T4, T5, R> f) {
            return instance.lift(List.of(t1, t2, t3, t4, t5), a -> f.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4]));
        }
        public <T6> P6<F, T1, T2, T3, T4, T5, T6> and(App<F, T6> t) { return new P6<>(t1, t2, t3, t4, t5, t); }
        public <T6> P6<F, T1, T2, T3, T4, T5, T6> and(P1<F, T6> o) { return new P6<>(t1, t2, t3, t4, t5, o.t1()); }
        public <T6, T7> P7<F, T1, T2, T3, T4, T5, T6, T7> and(P2<F, T6, T7> o) { return new P7<>(t1, t2, t3, t4, t5, o.t1(), o.t2()); }
        public <T6, T7, T8> P8<F, T1, T2, T3, T4, T5, T6, T7, T8> and(P3<F, T6, T7, T8> o) { return new P8<>(t1, t2, t3, t4, t5, o.t1(), o.t2(), o.t3()); }
        public <T6, T7, T8, T9> P9<F, T1, T2, T3, T4, T5, T6, T7, T8, T9> and(P4<F, T6, T7, T8, T9> o) { return new P9<>(t1, t2, t3, t4, t5, o.t1(), o.t2(), o.t3(), o.t4()); }
        public <T6, T7, T8, T9, T10> P10<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> and(P5<F, T6, T7, T8, T9, T10> o) { return new P10<>(t1, t2, t3, t4, t5, o.t1(), o.t2(), o.t3(), o.t4(), o.t5()); }
        public <T6, T7, T8, T9, T10, T11> P11<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11> and(P6<F, T6, T7, T8, T9, T10, T11> o) { return new P11<>(t1, t2, t3, t4, t5, o.t1(), o.t2(), o.t3(), o.t4(), o.t5(), o.t6()); }
        public <T6, T7, T8, T9, T10, T11, T12> P12<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12> and(P7<F, T6, T7, T8, T9, T10, T11, T12> o) { return new P12<>(t1, t2, t3, t4, t5, o.t1(), o.t2(), o.t3(), o.t4(), o.t5(), o.t6(), o.t7()); }
        public <T6, T7, T8, T9, T10, T11, T12, T13> P13<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13> and(P8<F, T6, T7, T8, T9, T10, T11, T12, T13> o) { return new P13<>(t1, t2, t3, t4, t5, o.t1(), o.t2(), o.t3(), o.t4(), o.t5(), o.t6(), o.t7(), o.t8()); }
        public <T6, T7, T8, T9, T10, T11, T12, T13, T14> P14<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> and(P9<F, T6, T7, T8, T9, T10, T11, T12, T13, T14> o) { return new P14<>(t1, t2, t3, t4, t5, o.t1(), o.t2(), o.t3(), o.t4(), o.t5(), o.t6(), o.t7(), o.t8(), o.t9()); }
        public <T6, T7, T8, T9, T10, T11, T12, T13, T14, T15> P15<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15> and(P10<F, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15> o) { return new P15<>(t1, t2, t3, t4, t5, o.t1(), o.t2(), o.t3(), o.t4(), o.t5(), o.t6(), o.t7(), o.t8(), o.t9(), o.t10()); }
        public <T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> P16<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> and(P11<F, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> o) { return new P16<>(t1, t2, t3, t4, t5, o.t1(), o.t2(), o.t3(), o.t4(), o.t5(), o.t6(), o.t7(), o.t8(), o.t9(), o.t10(), o.t11()); }
    }
    record P6<F extends K1, T1, T2, T3, T4, T5, T6>(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5, App<F, T6> t6) {
        @SuppressWarnings("unchecked") public <R> App<F, R> apply(Applicative<F, ?> instance, Function6<T1, T2, T3, T4, T5, T6, R> f) {
            return instance.lift(List.of(t1, t2, t3, t4, t5, t6), a -> f.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5]));
        }
        public <T7> P7<F, T1, T2, T3, T4, T5, T6, T7> and(App<F, T7> t) { return new P7<>(t1, t2, t3, t4, t5, t6, t); }
        public <T7> P7<F, T1, T2, T3, T4, T5, T6, T7> and(P1<F, T7> o) { return new P7<>(t1, t2, t3, t4, t5, t6, o.t1()); }
        public <T7, T8> P8<F, T1, T2, T3, T4, T5, T6, T7, T8> and(P2<F, T7, T8> o) { return new P8<>(t1, t2, t3, t4, t5, t6, o.t1(), o.t2()); }
        public <T7, T8, T9> P9<F, T1, T2, T3, T4, T5, T6, T7, T8, T9> and(P3<F, T7, T8, T9> o) { return new P9<>(t1, t2, t3, t4, t5, t6, o.t1(), o.t2(), o.t3()); }
        public <T7, T8, T9, T10> P10<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> and(P4<F, T7, T8, T9, T10> o) { return new P10<>(t1, t2, t3, t4, t5, t6, o.t1(), o.t2(), o.t3(), o.t4()); }
        public <T7, T8, T9, T10, T11> P11<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11> and(P5<F, T7, T8, T9, T10, T11> o) { return new P11<>(t1, t2, t3, t4, t5, t6, o.t1(), o.t2(), o.t3(), o.t4(), o.t5()); }
        public <T7, T8, T9, T10, T11, T12> P12<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12> and(P6<F, T7, T8, T9, T10, T11, T12> o) { return new P12<>(t1, t2, t3, t4, t5, t6, o.t1(), o.t2(), o.t3(), o.t4(), o.t5(), o.t6()); }
        public <T7, T8, T9, T10, T11, T12, T13> P13<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13> and(P7<F, T7, T8, T9, T10, T11, T12, T13> o) { return new P13<>(t1, t2, t3, t4, t5, t6, o.t1(), o.t2(), o.t3(), o.t4(), o.t5(), o.t6(), o.t7()); }
        public <T7, T8, T9, T10, T11, T12, T13, T14> P14<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> and(P8<F, T7, T8, T9, T10, T11, T12, T13, T14> o) { return new P14<>(t1, t2, t3, t4, t5, t6, o.t1(), o.t2(), o.t3(), o.t4(), o.t5(), o.t6(), o.t7(), o.t8()); }
        public <T7, T8, T9, T10, T11, T12, T13, T14, T15> P15<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15> and(P9<F, T7, T8, T9, T10, T11, T12, T13, T14, T15> o) { return new P15<>(t1, t2, t3, t4, t5, t6, o.t1(), o.t2(), o.t3(), o.t4(), o.t5(), o.t6(), o.t7(), o.t8(), o.t9()); }
        public <T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> P16<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> and(P10<F, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> o) { return new P16<>(t1, t2, t3, t4, t5, t6, o.t1(), o.t2(), o.t3(), o.t4(), o.t5(), o.t6(), o.t7(), o.t8(), o.t9(), o.t10()); }
    }
    record P7<F extends K1, T1, T2, T3, T4, T5, T6, T7>(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5, App<F, T6> t6, App<F, T7> t7) {
        @SuppressWarnings("unchecked") public <R> App<F, R> apply(Applicative<F, ?> instance, Function7<T1, T2, T3, T4, T5, T6, T7, R> f) {
            return instance.lift(List.of(t1, t2, t3, t4, t5, t6, t7), a -> f.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6]));
        }
        public <T8> P8<F, T1, T2, T3, T4, T5, T6, T7, T8> and(App<F, T8> t) { return new P8<>(t1, t2, t3, t4, t5, t6, t7, t); }
        public <T8> P8<F, T1, T2, T3, T4, T5, T6, T7, T8> and(P1<F, T8> o) { return new P8<>(t1, t2, t3, t4, t5, t6, t7, o.t1()); }
        public <T8, T9> P9<F, T1, T2, T3, T4, T5, T6, T7, T8, T9> and(P2<F, T8, T9> o) { return new P9<>(t1, t2, t3, t4, t5, t6, t7, o.t1(), o.t2()); }
        public <T8, T9, T10> P10<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> and(P3<F, T8, T9, T10> o) { return new P10<>(t1, t2, t3, t4, t5, t6, t7, o.t1(), o.t2(), o.t3()); }
        public <T8, T9, T10, T11> P11<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11> and(P4<F, T8, T9, T10, T11> o) { return new P11<>(t1, t2, t3, t4, t5, t6, t7, o.t1(), o.t2(), o.t3(), o.t4()); }
        public <T8, T9, T10, T11, T12> P12<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12> and(P5<F, T8, T9, T10, T11, T12> o) { return new P12<>(t1, t2, t3, t4, t5, t6, t7, o.t1(), o.t2(), o.t3(), o.t4(), o.t5()); }
        public <T8, T9, T10, T11, T12, T13> P13<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13> and(P6<F, T8, T9, T10, T11, T12, T13> o) { return new P13<>(t1, t2, t3, t4, t5, t6, t7, o.t1(), o.t2(), o.t3(), o.t4(), o.t5(), o.t6()); }
        public <T8, T9, T10, T11, T12, T13, T14> P14<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> and(P7<F, T8, T9, T10, T11, T12, T13, T14> o) { return new P14<>(t1, t2, t3, t4, t5, t6, t7, o.t1(), o.t2(), o.t3(), o.t4(), o.t5(), o.t6(), o.t7()); }
        public <T8, T9, T10, T11, T12, T13, T14, T15> P15<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15> and(P8<F, T8, T9, T10, T11, T12, T13, T14, T15> o) { return new P15<>(t1, t2, t3, t4, t5, t6, t7, o.t1(), o.t2(), o.t3(), o.t4(), o.t5(), o.t6(), o.t7(), o.t8()); }
        public <T8, T9, T10, T11, T12, T13, T14, T15, T16> P16<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> and(P9<F, T8, T9, T10, T11, T12, T13, T14, T15, T16> o) { return new P16<>(t1, t2, t3, t4, t5, t6, t7, o.t1(), o.t2(), o.t3(), o.t4(), o.t5(), o.t6(), o.t7(), o.t8(), o.t9()); }
    }
    record P8<F extends K1, T1, T2, T3, T4, T5, T6, T7, T8>(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5, App<F, T6> t6, App<F, T7> t7, App<F, T8> t8) {
        @SuppressWarnings("unchecked") public <R> App<F, R> apply(Applicative<F, ?> instance, Function8<T1, T2, T3, T4, T5, T6, T7, T8, R> f) {
            return instance.lift(List.of(t1, t2, t3, t4, t5, t6, t7, t8), a -> f.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6], (T8) a[7]));
        }
        public <T9> P9<F, T1, T2, T3, T4, T5, T6, T7, T8, T9> and(App<F, T9> t) { return new P9<>(t1, t2, t3, t4, t5, t6, t7, t8, t); }
        public <T9> P9<F, T1, T2, T3, T4, T5, T6, T7, T8, T9> and(P1<F, T9> o) { return new P9<>(t1, t2, t3, t4, t5, t6, t7, t8, o.t1()); }
        public <T9, T10> P10<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> and(P2<F, T9, T10> o) { return new P10<>(t1, t2, t3, t4, t5, t6, t7, t8, o.t1(), o.t2()); }
        public <T9, T10, T11> P11<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11> and(P3<F, T9, T10, T11> o) { return new P11<>(t1, t2, t3, t4, t5, t6, t7, t8, o.t1(), o.t2(), o.t3()); }
        public <T9, T10, T11, T12> P12<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12> and(P4<F, T9, T10, T11, T12> o) { return new P12<>(t1, t2, t3, t4, t5, t6, t7, t8, o.t1(), o.t2(), o.t3(), o.t4()); }
        public <T9, T10, T11, T12, T13> P13<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13> and(P5<F, T9, T10, T11, T12, T13> o) { return new P13<>(t1, t2, t3, t4, t5, t6, t7, t8, o.t1(), o.t2(), o.t3(), o.t4(), o.t5()); }
        public <T9, T10, T11, T12, T13, T14> P14<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> and(P6<F, T9, T10, T11, T12, T13, T14> o) { return new P14<>(t1, t2, t3, t4, t5, t6, t7, t8, o.t1(), o.t2(), o.t3(), o.t4(), o.t5(), o.t6()); }
        public <T9, T10, T11, T12, T13, T14, T15> P15<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15> and(P7<F, T9, T10, T11, T12, T13, T14, T15> o) { return new P15<>(t1, t2, t3, t4, t5, t6, t7, t8, o.t1(), o.t2(), o.t3(), o.t4(), o.t5(), o.t6(), o.t7()); }
        public <T9, T10, T11, T12, T13, T14, T15, T16> P16<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> and(P8<F, T9, T10, T11, T12, T13, T14, T15, T16> o) { return new P16<>(t1, t2, t3, t4, t5, t6, t7, t8, o.t1(), o.t2(), o.t3(), o.t4(), o.t5(), o.t6(), o.t7(), o.t8()); }
    }
    record P9<F extends K1, T1, T2, T3, T4, T5, T6, T7, T8, T9>(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5, App<F, T6> t6, App<F, T7> t7, App<F, T8> t8, App<F, T9> t9) {
        @SuppressWarnings("unchecked") public <R> App<F, R> apply(Applicative<F, ?> instance, Function9<T1, T2, T3, T4, T5, T6, T7, T8, T9, R> f) {
            return instance.lift(List.of(t1, t2, t3, t4, t5, t6, t7, t8, t9), a -> f.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6], (T8) a[7], (T9) a[8]));
        }
        public <T10> P10<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> and(App<F, T10> t) { return new P10<>(t1, t2, t3, t4, t5, t6, t7, t8, t9, t); }
        public <T10> P10<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> and(P1<F, T10> o) { return new P10<>(t1, t2, t3, t4, t5, t6, t7, t8, t9, o.t1()); }
        public <T10, T11> P11<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11> and(P2<F, T10, T11> o) { return new P11<>(t1, t2, t3, t4, t5, t6, t7, t8, t9, o.t1(), o.t2()); }
        public <T10, T11, T12> P12<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12> and(P3<F, T10, T11, T12> o) { return new P12<>(t1, t2, t3, t4, t5, t6, t7, t8, t9, o.t1(), o.t2(), o.t3()); }
        public <T10, T11, T12, T13> P13<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13> and(P4<F, T10, T11, T12, T13> o) { return new P13<>(t1, t2, t3, t4, t5, t6, t7, t8, t9, o.t1(), o.t2(), o.t3(), o.t4()); }
        public <T10, T11, T12, T13, T14> P14<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> and(P5<F, T10, T11, T12, T13, T14> o) { return new P14<>(t1, t2, t3, t4, t5, t6, t7, t8, t9, o.t1(), o.t2(), o.t3(), o.t4(), o.t5()); }
        public <T10, T11, T12, T13, T14, T15> P15<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15> and(P6<F, T10, T11, T12, T13, T14, T15> o) { return new P15<>(t1, t2, t3, t4, t5, t6, t7, t8, t9, o.t1(), o.t2(), o.t3(), o.t4(), o.t5(), o.t6()); }
        public <T10, T11, T12, T13, T14, T15, T16> P16<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> and(P7<F, T10, T11, T12, T13, T14, T15, T16> o) { return new P16<>(t1, t2, t3, t4, t5, t6, t7, t8, t9, o.t1(), o.t2(), o.t3(), o.t4(), o.t5(), o.t6(), o.t7()); }
    }
    record P10<F extends K1, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10>(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5, App<F, T6> t6, App<F, T7> t7, App<F, T8> t8, App<F, T9> t9, App<F, T10> t10) {
        @SuppressWarnings("unchecked") public <R> App<F, R> apply(Applicative<F, ?> instance, Function10<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, R> f) {
            return instance.lift(List.of(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10), a -> f.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6], (T8) a[7], (T9) a[8], (T10) a[9]));
        }
        public <T11> P11<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11> and(App<F, T11> t) { return new P11<>(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t); }
        public <T11> P11<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11> and(P1<F, T11> o) { return new P11<>(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, o.t1()); }
        public <T11, T12> P12<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12> and(P2<F, T11, T12> o) { return new P12<>(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, o.t1(), o.t2()); }
        public <T11, T12, T13> P13<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13> and(P3<F, T11, T12, T13> o) { return new P13<>(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, o.t1(), o.t2(), o.t3()); }
        public <T11, T12, T13, T14> P14<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> and(P4<F, T11, T12, T13, T14> o) { return new P14<>(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, o.t1(), o.t2(), o.t3(), o.t4()); }
        public <T11, T12, T13, T14, T15> P15<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15> and(P5<F, T11, T12, T13, T14, T15> o) { return new P15<>(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, o.t1(), o.t2(), o.t3(), o.t4(), o.t5()); }
        public <T11, T12, T13, T14, T15, T16> P16<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> and(P6<F, T11, T12, T13, T14, T15, T16> o) { return new P16<>(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, o.t1(), o.t2(), o.t3(), o.t4(), o.t5(), o.t6()); }
    }
    record P11<F extends K1, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11>(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5, App<F, T6> t6, App<F, T7> t7, App<F, T8> t8, App<F, T9> t9, App<F, T10> t10, App<F, T11> t11) {
        @SuppressWarnings("unchecked") public <R> App<F, R> apply(Applicative<F, ?> instance, Function11<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, R> f) {
            return instance.lift(List.of(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11), a -> f.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6], (T8) a[7], (T9) a[8], (T10) a[9], (T11) a[10]));
        }
        public <T12> P12<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12> and(App<F, T12> t) { return new P12<>(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t); }
        public <T12> P12<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12> and(P1<F, T12> o) { return new P12<>(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, o.t1()); }
        public <T12, T13> P13<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13> and(P2<F, T12, T13> o) { return new P13<>(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, o.t1(), o.t2()); }
        public <T12, T13, T14> P14<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> and(P3<F, T12, T13, T14> o) { return new P14<>(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, o.t1(), o.t2(), o.t3()); }
        public <T12, T13, T14, T15> P15<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15> and(P4<F, T12, T13, T14, T15> o) { return new P15<>(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, o.t1(), o.t2(), o.t3(), o.t4()); }
        public <T12, T13, T14, T15, T16> P16<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> and(P5<F, T12, T13, T14, T15, T16> o) { return new P16<>(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, o.t1(), o.t2(), o.t3(), o.t4(), o.t5()); }
    }
    record P12<F extends K1, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12>(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5, App<F, T6> t6, App<F, T7> t7, App<F, T8> t8, App<F, T9> t9, App<F, T10> t10, App<F, T11> t11, App<F, T12> t12) {
        @SuppressWarnings("unchecked") public <R> App<F, R> apply(Applicative<F, ?> instance, Function12<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, R> f) {
            return instance.lift(List.of(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12), a -> f.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6], (T8) a[7], (T9) a[8], (T10) a[9], (T11) a[10], (T12) a[11]));
        }
        public <T13> P13<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13> and(App<F, T13> t) { return new P13<>(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, t); }
        public <T13> P13<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13> and(P1<F, T13> o) { return new P13<>(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, o.t1()); }
        public <T13, T14> P14<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> and(P2<F, T13, T14> o) { return new P14<>(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, o.t1(), o.t2()); }
        public <T13, T14, T15> P15<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15> and(P3<F, T13, T14, T15> o) { return new P15<>(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, o.t1(), o.t2(), o.t3()); }
        public <T13, T14, T15, T16> P16<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> and(P4<F, T13, T14, T15, T16> o) { return new P16<>(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, o.t1(), o.t2(), o.t3(), o.t4()); }
    }
    record P13<F extends K1, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13>(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5, App<F, T6> t6, App<F, T7> t7, App<F, T8> t8, App<F, T9> t9, App<F, T10> t10, App<F, T11> t11, App<F, T12> t12, App<F, T13> t13) {
        @SuppressWarnings("unchecked") public <R> App<F, R> apply(Applicative<F, ?> instance, Function13<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, R> f) {
            return instance.lift(List.of(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, t13), a -> f.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6], (T8) a[7], (T9) a[8], (T10) a[9], (T11) a[10], (T12) a[11], (T13) a[12]));
        }
        public <T14> P14<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> and(App<F, T14> t) { return new P14<>(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, t13, t); }
        public <T14> P14<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> and(P1<F, T14> o) { return new P14<>(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, t13, o.t1()); }
        public <T14, T15> P15<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15> and(P2<F, T14, T15> o) { return new P15<>(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, t13, o.t1(), o.t2()); }
        public <T14, T15, T16> P16<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> and(P3<F, T14, T15, T16> o) { return new P16<>(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, t13, o.t1(), o.t2(), o.t3()); }
    }
    record P14<F extends K1, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14>(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5, App<F, T6> t6, App<F, T7> t7, App<F, T8> t8, App<F, T9> t9, App<F, T10> t10, App<F, T11> t11, App<F, T12> t12, App<F, T13> t13, App<F, T14> t14) {
        @SuppressWarnings("unchecked") public <R> App<F, R> apply(Applicative<F, ?> instance, Function14<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, R> f) {
            return instance.lift(List.of(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, t13, t14), a -> f.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6], (T8) a[7], (T9) a[8], (T10) a[9], (T11) a[10], (T12) a[11], (T13) a[12], (T14) a[13]));
        }
        public <T15> P15<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15> and(App<F, T15> t) { return new P15<>(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, t13, t14, t); }
        public <T15> P15<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15> and(P1<F, T15> o) { return new P15<>(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, t13, t14, o.t1()); }
        public <T15, T16> P16<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> and(P2<F, T15, T16> o) { return new P16<>(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, t13, t14, o.t1(), o.t2()); }
    }
    record P15<F extends K1, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15>(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5, App<F, T6> t6, App<F, T7> t7, App<F, T8> t8, App<F, T9> t9, App<F, T10> t10, App<F, T11> t11, App<F, T12> t12, App<F, T13> t13, App<F, T14> t14, App<F, T15> t15) {
        @SuppressWarnings("unchecked") public <R> App<F, R> apply(Applicative<F, ?> instance, Function15<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, R> f) {
            return instance.lift(List.of(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, t13, t14, t15), a -> f.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6], (T8) a[7], (T9) a[8], (T10) a[9], (T11) a[10], (T12) a[11], (T13) a[12], (T14) a[13], (T15) a[14]));
        }
        public <T16> P16<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> and(App<F, T16> t) { return new P16<>(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, t13, t14, t15, t); }
        public <T16> P16<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> and(P1<F, T16> o) { return new P16<>(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, t13, t14, t15, o.t1()); }
    }
    record P16<F extends K1, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16>(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5, App<F, T6> t6, App<F, T7> t7, App<F, T8> t8, App<F, T9> t9, App<F, T10> t10, App<F, T11> t11, App<F, T12> t12, App<F, T13> t13, App<F, T14> t14, App<F, T15> t15, App<F, T16> t16) {
        @SuppressWarnings("unchecked") public <R> App<F, R> apply(Applicative<F, ?> instance, Function16<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16, R> f) {
            return instance.lift(List.of(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, t13, t14, t15, t16), a -> f.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6], (T8) a[7], (T9) a[8], (T10) a[9], (T11) a[10], (T12) a[11], (T13) a[12], (T14) a[13], (T15) a[14], (T16) a[15]));
        }
    }
}
