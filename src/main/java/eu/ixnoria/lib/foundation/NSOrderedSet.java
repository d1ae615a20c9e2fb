/*
 * A set that keeps insertion order; it is LinkedHashSet with nothing added.
 */
package eu.ixnoria.lib.foundation;

import java.util.LinkedHashSet;

public class NSOrderedSet<T> extends LinkedHashSet<T> {

    public static final long serialVersionUID = 1L;
}
