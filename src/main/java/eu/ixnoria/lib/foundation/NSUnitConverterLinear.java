/*
 * Concrete converter subclass that adds no fields or methods.
 */
package eu.ixnoria.lib.foundation;

public class NSUnitConverterLinear extends NSUnitConverter
{
}
