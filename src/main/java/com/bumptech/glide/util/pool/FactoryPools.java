package com.bumptech.glide.util.pool;

import android.support.v4.d.j;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FactoryPools {
    private static final Resetter<Object> a = new Resetter<Object>() {
        @Override
        public void reset(Object object) {
        }
    };

    private static final class b<T> implements j.a<T> {
        private final j.a<T> pool;
        private final Factory<T> factory;
        private final Resetter<T> resetter;

        b(j.a<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T a() {
            T result = (T) this.pool.a();
            if (result == null) {
                result = this.factory.create();
                if (Log.isLoggable("FactoryPools", 2)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            if (result instanceof Poolable) {
                ((Poolable) result).g_().a(false);
            }
            return result;
        }

        @Override
        public boolean a(T instance) {
            if (instance instanceof Poolable) {
                ((Poolable) instance).g_().a(true);
            }
            this.resetter.reset(instance);
            return this.pool.a(instance);
        }
    }

    public interface Factory<T> {
        T create();
    }

    public interface Poolable {
        com.bumptech.glide.util.a.b g_();
    }

    public interface Resetter<T> {
        void reset(T t);
    }

    public static <T> j.a<List<T>> a() {
        return a(20);
    }

    public static <T> j.a<List<T>> a(int size) {
        return a(new j.c(size), new Factory<List<T>>() {
            @Override
            public List<T> create() {
                return new ArrayList<>();
            }
        }, new Resetter<List<T>>() {
            @Override
            public void reset(List<T> list) {
                list.clear();
            }
        });
    }

    public static <T extends Poolable> j.a<T> a(int size, Factory<T> factory) {
        return a(new j.b(size), factory);
    }

    private static <T extends Poolable> j.a<T> a(j.a<T> pool, Factory<T> factory) {
        return a(pool, factory, b());
    }

    private static <T> j.a<T> a(j.a<T> pool, Factory<T> factory, Resetter<T> resetter) {
        return new b<>(pool, factory, resetter);
    }

    public static <T extends Poolable> j.a<T> b(int maximumPoolSize, Factory<T> factory) {
        return a(new j.c(maximumPoolSize), factory);
    }

    @SuppressWarnings("unchecked")
    private static <T> Resetter<T> b() {
        return (Resetter<T>) a;
    }
}
