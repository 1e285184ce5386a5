// Stand-in for the NoHttp library (com.yanzhenjie.nohttp): only the members this app calls, written from its callers.
package com.yanzhenjie.nohttp.tools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Keys in insertion order, each with its list of values.
 */
public class MultiValueMap<K, V> extends LinkedHashMap<K, List<V>> {

    public void add(K key, V value) {
        List<V> values = get(key);
        if (values == null) {
            values = new ArrayList<V>();
            put(key, values);
        }
        values.add(value);
    }
}
