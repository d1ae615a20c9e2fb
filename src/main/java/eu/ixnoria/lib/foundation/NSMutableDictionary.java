/*
 * Mutable-dictionary operations over the inherited NSDictionary storage. Each of the three setters
 * takes the value first and the key second, and stores them as one key-value pair.
 */
package eu.ixnoria.lib.foundation;

public class NSMutableDictionary<K, V> extends NSDictionary<K, V> {
    
    public static final long serialVersionUID = 1L;
    
    public  NSMutableDictionary() {}
    
    public NSMutableDictionary(int capacity) {
        super(capacity);
    }
    
    public static <K, V> NSMutableDictionary<K, V> dictionaryWithCapacity(int numItems) {
        return new NSMutableDictionary<>(numItems);
    }
    
    @Override
    public void init() {
    }
    
    /**
     * Argument order is value then key, the reverse of put.
     */
    public void setObject_forKey(V object, K aKey) {
        super.put(aKey, object);
    }
    
    public void setObject_forKeyedSubscript(V object, K aKey) {
        super.put(aKey, object);
    }
    
    public void setValue_forKey(V value, K key) {
        super.put(key, value);
    }
    
    public void removeObjectForKey(K aKey) {
        super.remove(aKey);
    }
    
    public void removeAllObjects() {
        super.clear();
    }
    
    /**
     * Removes each listed key in turn, in the array's iteration order.
     */
    public void removeObjectsForKeys(NSArray<K> keyArray) {
        for (K item : keyArray)
            super.remove(item);
    }

}
