/*
 * Generic enumerator type built from a Java iterator; declares no fields.
 */
package eu.ixnoria.lib.foundation;

import java.util.Iterator;

public class NSEnumerator<T> {

    public NSEnumerator(Iterator<T> iter) {
    }
}
