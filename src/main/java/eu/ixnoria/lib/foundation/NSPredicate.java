/*
 * An empty class with no fields and no methods.
 */
package eu.ixnoria.lib.foundation;

public class NSPredicate {
}
