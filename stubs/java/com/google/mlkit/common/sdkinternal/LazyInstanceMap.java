// Stand-in for ML Kit's LazyInstanceMap (com.google.mlkit:common), which no registry here serves.
// Makes one instance per key the first time that key is asked for, and hands out the same
// instance for that key after that.
package com.google.mlkit.common.sdkinternal;

import java.util.HashMap;
import java.util.Map;

public abstract class LazyInstanceMap<K, V> {

    private final Map<K, V> instances = new HashMap<K, V>();

    protected abstract V create(K key);

    public V get(K key) {
        synchronized (instances) {
            if (instances.containsKey(key)) {
                return instances.get(key);
            }
            V instance = create(key);
            instances.put(key, instance);
            return instance;
        }
    }
}
