/*
 * Mutable set type whose only addition is addObject, which adds one element.
 */
package eu.ixnoria.lib.foundation;

public class NSMutableSet<T>  extends NSSet<T> {

    public static final long serialVersionUID = 1L;

    public void addObject(T object) {
        super.add(object);
    }
}
