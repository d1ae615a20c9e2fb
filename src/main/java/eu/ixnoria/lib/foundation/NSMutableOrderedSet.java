/*
 * Mutable ordered-set type with no members beyond NSOrderedSet's.
 */
package eu.ixnoria.lib.foundation;

public class NSMutableOrderedSet<T> extends NSOrderedSet<T> {

    public static final long serialVersionUID = 1L;
}
