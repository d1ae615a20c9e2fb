/*
 * Mutable-array operations layered over the storage inherited from NSArray: appending, inserting,
 * removing by identity or range, swapping, reversing and sorting. The range methods clamp both
 * ends to the current bounds before touching any element. Sorting hands Collections.sort a
 * comparator that adapts one or more sort descriptors. A constructor also fills the array from a
 * JSONArray.
 */
package eu.ixnoria.lib.foundation;

import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;

public class NSMutableArray<T> extends NSArray<T> {
        
    public static final long serialVersionUID = 1L;
    
    public  NSMutableArray() {}

    public NSMutableArray(int capacity) {
        super(capacity);
    }

    public static <T> NSMutableArray<T> arrayWithCapacity(int numItems) {
        return new NSMutableArray<>(numItems);
    }

    /**
     * Only reserves room; the existing elements are kept.
     */
    public void initWithCapacity(int numItems) {
        super.ensureCapacity(numItems);
    }

    @Override
    public void init() {
    }

    /**
     * Adds the given object to the end of the receiver‘s content.
     * @param obj
     */
    public void addObject(T obj) {
        super.add(obj);
    }

    /**
     * Adds the objects contained in another given array to the end of the receiver‘s content.
     * @param otherArray
     */
    public void addObjectsFromArray(NSArray<T> otherArray){
        // Appends the elements in otherArray's iteration order, one at a time.
        for (T item : otherArray)
           super.add(item);
    }

    public void insertObject_atIndex(T anObject, int index) {
        super.insertElementAt(anObject, index);
    }

    public void removeAllObjects() {
        super.clear();
    }

    /**
     * On an empty array the index passed to remove is -1.
     */
    public void removeLastObject() {
        super.remove(super.count() - 1);
    }

    /**
     * Searches the whole array and removes only the first element identical to anObject.
     */
    public void removeObject(T anObject) {
        removeObject_inRange(anObject, NSRange.NSMakeRange(0, count()));
    }

    /**
     * Compares by identity (==), not equals, and removes at most one element. The end is computed
     * before location is clamped; for example, location -2 with length 5 gives j = 3, so indexes 0
     * to 2 are scanned.
     */
    public void removeObject_inRange(T anObject, NSRange aRange) {
        int i = aRange.location;
        int j = i + aRange.length;
        i = (i < 0 ? 0 : i);
        j = (j > super.count() ? super.count() : j);
        for (;i<j;i++) {
            T obj = objectAtIndex(i);
            if (obj == anObject) {
                super.remove(i);
                break;
            }
        }
    }

    public void removeObjectAtIndex(int index) {
        this.remove(index);
    }

    public void removeObjectsAtIndexes(NSIndexSet indexes) {

    }

    /**
     * Always removes at index i, because later elements shift down, and counts down j, so j - i
     * elements go. For example, location 2 with length 3 on 4 elements clamps j to 4 and removes
     * indexes 2 and 3.
     */
    public void removeObjectsInRange(NSRange aRange) {
        int i = aRange.location;
        int j = i + aRange.length;
        i = (i < 0 ? 0 : i);
        j = (j > super.count() ? super.count() : j);
        for (;i<j;j--) {
            super.remove(i);
        }
    }

    public void replaceObjectAtIndex_withObject(int index, T anObject) {
        super.setElementAt(anObject, index);
    }

    /**
     * Both elements are read before either is written, so the swap is correct, and equal indexes
     * leave the array unchanged.
     */
    public void exchangeObjectAtIndex_withObjectAtIndex(int idx1, int idx2) {
        T obj1 = this.elementAt(idx1);
        T obj2 = this.elementAt(idx2);
        super.setElementAt(obj2, idx1);
        super.setElementAt(obj1, idx2);
    }

    public void sortUsingDescriptor(final NSSortDescriptor sortDescriptor) {
        Collections.sort(this, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                return sortDescriptor.compareObject_toObject(o1, o2);
            }
        });
    }

    /**
     * The first descriptor that returns non-zero decides the order. When all of them return 0, or
     * the array of descriptors is empty, the two elements compare as equal and Collections.sort
     * keeps them in their existing order.
     */
    public void sortUsingDescriptors(final NSSortDescriptor[] sortDescriptors) {
        Collections.sort(this, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                int val = 0;
                int n = sortDescriptors.length;
                for (int i = 0; i<n; i++) {
                    val = sortDescriptors[i].compareObject_toObject(o1, o2);
                    if (val != 0)
                        break;
                }
                return val;
            }
        });
    }

    public void sortUsingComparator(NSComparator<T> func) {
        Collections.sort(this, func);
    }


    /**
     * Builds an array from the elements of a JSON array; stops at the first unreadable element.
     * @param array
     */
    public NSMutableArray(JSONArray array) {
        // Elements are stored exactly as JSONArray returns them, through an unchecked cast to T.
        int n = array.length();
        for (int i = 0; i < n ; i++) {
            try {
                Object object = array.get(i);
                this.addObject((T) object);
            } catch (JSONException e) {
                break;
            }
        }
    }

    /**
     * Swaps from both ends toward the middle. With 5 elements it swaps 0 with 4 and 1 with 3,
     * leaving 2 in place; an empty array starts with j at -1, so it never swaps.
     */
    public void reverse() {
        int i = 0;
        int j = this.count() - 1;
        for (; i<j ; i++, j--)
            this.exchangeObjectAtIndex_withObjectAtIndex(i, j);

    }

}
