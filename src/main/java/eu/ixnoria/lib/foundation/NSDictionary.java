package eu.ixnoria.lib.foundation;

import java.util.HashMap;

/**
 * A HashMap, so null values are kept and the dictionary can be serialized.
 */
public class NSDictionary<K, V> extends HashMap<K, V> {

    public static final long serialVersionUID = 1L;

    public NSDictionary() {}

    public NSDictionary(int capacity) {
        super(capacity);
    }

    public void init() {
    }

    /**
     * Returns null for a missing key as well as for a key stored with null.
     */
    public V valueForKey(K key) {
        return get(key);
    }
}
