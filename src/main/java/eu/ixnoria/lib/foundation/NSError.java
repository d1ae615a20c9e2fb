/*
 * Empty type passed as the error argument to file-manager methods.
 */
package eu.ixnoria.lib.foundation;

public class NSError {
}
