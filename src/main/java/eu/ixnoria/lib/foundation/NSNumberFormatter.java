/*
 * An NSFormatter subclass that adds no members of its own.
 */
package eu.ixnoria.lib.foundation;

public class NSNumberFormatter extends NSFormatter {
}
