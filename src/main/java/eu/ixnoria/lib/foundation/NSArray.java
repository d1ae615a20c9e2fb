/*
 * A growable, synchronized list built on Vector, with helpers in the naming style of the matching
 * Foundation class. mutableCopy copies into NSMutableArray.
 */
package eu.ixnoria.lib.foundation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

/**
 * A Vector, so NSMutableArray can use its element methods directly.
 */
public class NSArray<T> extends Vector<T> {

    public static final long serialVersionUID = 1L;

    public NSArray() {}

    public NSArray(int capacity) {
        super(capacity);
    }

    /**
     * Does nothing; the constructors already leave the array empty.
     */
    public void init() {
    }

    public int count() {
        return size();
    }

    public T objectAtIndex(int index) {
        return get(index);
    }

    /**
     * Takes the first count objects.
     */
    public static <T> NSArray<T> arrayWithObjects_count(T[] objects, int count) {
        // A count larger than objects.length throws ArrayIndexOutOfBoundsException.
        NSArray<T> array = new NSArray<>(count);
        for (int i = 0; i < count; i++)
            array.add(objects[i]);
        return array;
    }

    public static <T> NSArray<T> arrayWithObjects(T[] objects) {
        return arrayWithObjects_count(objects, objects.length);
    }

    /**
     * A shallow copy: the new array holds the same element references.
     */
    public NSMutableArray<T> mutableCopy() {
        NSMutableArray<T> array = new NSMutableArray<>(size());
        array.addAll(this);
        return array;
    }

    /**
     * A mutable java.util.ArrayList holding the objects.
     */
    public static <T> ArrayList<T> arrayListFromArray(T[] objects) {
        // The fixed-size list from Arrays.asList is copied so the result can grow and shrink.
        return new ArrayList<>(Arrays.asList(objects));
    }
}
