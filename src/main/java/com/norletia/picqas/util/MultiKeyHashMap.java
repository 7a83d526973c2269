/*
 * Extends HashMap keyed by MultiKey and adds a lookup that takes the keys directly, without
 * building a MultiKey. get walks every entry and uses the XOR value from MultiKey.hash as a quick
 * filter. It then confirms a match with isEqualKey.
 */
package com.norletia.picqas.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 类似于HashMap,但是键的属性MultiKey{@link MultiKey}
 * @param <K>
 * @param <V>
 */
public class MultiKeyHashMap<K,V> extends HashMap<MultiKey<K>, V> {
    private static final long serialVersionUID = -6262447639526561122L;


    public V get(K... keys) {
        V value = null;
        final int hash = MultiKey.hash(keys);
        // Linear scan over all entries; the first entry whose keys match wins. Null is returned
        // when none matches, and also when the stored value is null.
        for (Map.Entry<MultiKey<K>, V> entry : entrySet()) {
            MultiKey<K> multiKey = entry.getKey();
            if (multiKey.hashCode() == hash) {
                if (isEqualKey(multiKey.getKeys(), keys)) {
                    value = entry.getValue();
                    break;
                }
            }
        }
        return value;
    }
    /**
     * 判断多键值是否相等
     * @param keys1
     * @param keys2
     * @return
     */
    private boolean isEqualKey(K[] keys1, K[] keys2) {
        // Lengths must match and elements are compared in order. Two empty arrays count as equal,
        // and a null element matches only null.
        boolean equalKey = false;
        if (keys1.length == keys2.length) {
            equalKey = true;
            for (int i = 0; i < keys1.length; i++) {
                K key1 = keys1[i];
                K key2 = keys2[i];
                if (key1 == null ? key2 == null : key1.equals(key2)) {
                    equalKey = true;
                    continue;
                }else {
                    equalKey = false;
                    break;
                }
            }
        }
        return equalKey;
    }
}
