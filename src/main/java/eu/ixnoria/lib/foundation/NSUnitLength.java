/*
 * Length unit type extending NSDimension, declaring no members of its own.
 */
package eu.ixnoria.lib.foundation;

public class NSUnitLength extends NSDimension
{
}
