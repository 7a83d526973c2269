/*
 * Holds an ordered array of keys as one composite key, with its hash computed once in the
 * constructor so it can serve as a HashMap key. Equality compares the two arrays element by
 * element and in order. The hash is an order-independent XOR of the non-null keys' hashes.
 */
package com.norletia.picqas.util;

import java.util.Arrays;

/**
 * 多键值的对象类
 * @param <K>
 */
public class MultiKey<K> {

    /**
     * This is the caller's array itself, assigned without copying; the cached hash is taken once
     * from its contents.
     */
    private final K[] mKeys;
    private final int mCachedHashCode;

    public MultiKey(K... keys) {
        this.mKeys = keys;
        this.mCachedHashCode = hash (keys);
    }
    public K[] getKeys() {
        return mKeys;
    }
    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (obj instanceof MultiKey) {
            MultiKey<?> other = (MultiKey<?>) obj;
            return Arrays.equals(mKeys, other.mKeys);
        }
        return false;
    }

    /**
     * 求所有键对象hashCode()的异或值作为该多键值对象的hashCode()值
     * @param keys 多键值
     * @return 异或值
     */
    public static int hash(Object... keys) {
        // Example: keys (a, null, b) give a.hashCode() ^ b.hashCode(). Nulls are skipped, order
        // does not matter, and two equal keys cancel each other out to 0.
        int hc = 0;
        for (Object object : keys) {
            if (object != null) {
                hc ^= object.hashCode();
            }
        }
        return hc;
    }
    @Override
    public int hashCode() {
        return mCachedHashCode;
    }
    @Override
    public String toString() {
        return "MultiKey" + Arrays.asList(mKeys).toString();
    }

    /**
     * 获取MultiKey索引上的键值
     * @param index 索引
     * @return 对应的键值
     */
    public K getKey(int index) {
        return mKeys[index];
    }

    /**
     * multiKey的索引数
     * @return 键的个数
     */
    public int size() {
        return mKeys.length;
    }
}
