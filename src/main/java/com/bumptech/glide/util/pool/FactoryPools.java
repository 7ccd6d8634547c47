/*
 * Wraps Android support-library object pools so that acquire never returns null. When the backing
 * pool is empty, a Factory builds a new instance, and release runs a Resetter before handing the
 * object back. For Poolable objects, the wrapper sets the StateVerifier's recycled flag to false
 * on acquire and true on release. The static builders pick a SimplePool or a SynchronizedPool as
 * the backing store, and the list variant clears each list when it is released.
 */
package com.bumptech.glide.util.pool;

import android.support.v4.util.Pools;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FactoryPools {
    /**
     * A single shared no-op resetter; emptyResetter can cast it to any element type because it
     * never touches its argument.
     */
    private static final Resetter<Object> EMPTY_RESETTER = new Resetter<Object>() {
        @Override
        public void reset(Object object) {
        }
    };

    private static final class FactoryPool<T> implements Pools.Pool<T> {
        private final Pools.Pool<T> pool;
        private final Factory<T> factory;
        private final Resetter<T> resetter;

        FactoryPool(Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            // Pools.acquire returns null when no idle instance is stored, and only that case
            // reaches the factory.
            T result = this.pool.acquire();
            if (result == null) {
                result = this.factory.create();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            if (result instanceof Poolable) {
                ((Poolable) result).getVerifier().setRecycled(false);
            }
            return result;
        }

        @Override
        public boolean release(T instance) {
            if (instance instanceof Poolable) {
                ((Poolable) instance).getVerifier().setRecycled(true);
            }
            // The reset runs before the pool stores the instance; if the pool has no room, release
            // returns false and the object is simply not kept.
            this.resetter.reset(instance);
            return this.pool.release(instance);
        }
    }

    public interface Factory<T> {
        T create();
    }

    public interface Poolable {
        StateVerifier getVerifier();
    }

    public interface Resetter<T> {
        void reset(T t);
    }

    public static <T> Pools.Pool<List<T>> threadSafeList() {
        // At most 20 idle lists are retained; more lists can exist at once, but the extras are not
        // pooled.
        return threadSafeList(20);
    }

    public static <T> Pools.Pool<List<T>> threadSafeList(int size) {
        return build(new Pools.SynchronizedPool<>(size), new Factory<List<T>>() {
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

    public static <T extends Poolable> Pools.Pool<T> simple(int size, Factory<T> factory) {
        return build(new Pools.SimplePool<>(size), factory);
    }

    private static <T extends Poolable> Pools.Pool<T> build(Pools.Pool<T> pool, Factory<T> factory) {
        return build(pool, factory, emptyResetter());
    }

    private static <T> Pools.Pool<T> build(Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
        return new FactoryPool<>(pool, factory, resetter);
    }

    public static <T extends Poolable> Pools.Pool<T> threadSafe(int maximumPoolSize, Factory<T> factory) {
        return build(new Pools.SynchronizedPool<>(maximumPoolSize), factory);
    }

    @SuppressWarnings("unchecked")
    private static <T> Resetter<T> emptyResetter() {
        return (Resetter<T>) EMPTY_RESETTER;
    }
}
