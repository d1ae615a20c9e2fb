/*
 * Empty exception type with no fields or methods.
 */
package eu.ixnoria.lib.foundation;

public class NSException {
}
