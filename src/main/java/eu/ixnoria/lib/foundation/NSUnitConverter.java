/*
 * Abstract base type for converters, declaring no members of its own.
 */
package eu.ixnoria.lib.foundation;

public abstract class NSUnitConverter
{
}
