package com.norletia.util;

/**
 * Small object pools that let the like animations reuse their ImageViews. Both keep at most the
 * given number of objects; acquire()/get() return null when the pool is empty, and release(T)
 * returns false when it is full.
 */
public class Pools {

    public static class SimplePool<T> extends android.support.v4.util.Pools.SimplePool<T> {

        public SimplePool(int maxPoolSize) {
            super(maxPoolSize);
        }
    }

    public static class ObjectPool<T> extends SimplePool<T> {

        public ObjectPool(int maxPoolSize) {
            super(maxPoolSize);
        }

        /** Takes an object out of the pool, or null when it is empty. */
        public T get() {
            return acquire();
        }
    }
}
