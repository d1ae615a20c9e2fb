/*
 * A set without duplicates or order; it is HashSet with nothing added.
 */
package eu.ixnoria.lib.foundation;

import java.util.HashSet;

public class NSSet<T> extends HashSet<T> {

    public static final long serialVersionUID = 1L;
}
