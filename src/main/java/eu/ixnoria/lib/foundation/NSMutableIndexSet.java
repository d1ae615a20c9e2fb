/*
 * Mutable index-set type with no members beyond NSIndexSet's.
 */
package eu.ixnoria.lib.foundation;

public class NSMutableIndexSet extends NSIndexSet {
}
