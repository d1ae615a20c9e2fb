package eu.ixnoria.lib.foundation;

import java.lang.reflect.Field;

/**
 * Compares two objects by the public field named by the key, as Comparable values.
 */
public class NSSortDescriptor {

    private String key;
    private boolean ascending;

    public static NSSortDescriptor sortDescriptorWithKey_ascending(String key, boolean ascending) {
        NSSortDescriptor descriptor = new NSSortDescriptor();
        descriptor.key = key;
        descriptor.ascending = ascending;
        return descriptor;
    }

    /**
     * A null value sorts before any other; the result is negated when descending.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public int compareObject_toObject(Object o1, Object o2) {
        Comparable v1 = (Comparable) valueOf(o1);
        Comparable v2 = (Comparable) valueOf(o2);
        int val = (v1 == null) ? (v2 == null ? 0 : -1) : (v2 == null ? 1 : v1.compareTo(v2));
        return ascending ? val : -val;
    }

    private Object valueOf(Object o) {
        try {
            Field field = o.getClass().getField(key);
            return field.get(o);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new IllegalArgumentException("no public field " + key + " in " + o.getClass().getName(), e);
        }
    }
}
