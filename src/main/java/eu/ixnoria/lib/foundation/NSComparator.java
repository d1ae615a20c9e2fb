/*
 * A plain Java Comparator under this name; it adds nothing to it.
 */
package eu.ixnoria.lib.foundation;

import java.util.Comparator;

public interface NSComparator<T> extends Comparator<T> {
}
