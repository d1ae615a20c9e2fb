/*
 * Empty index-set type; NSMutableIndexSet extends it.
 */
package eu.ixnoria.lib.foundation;

public class NSIndexSet {

}
