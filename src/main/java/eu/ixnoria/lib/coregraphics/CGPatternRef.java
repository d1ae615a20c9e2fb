/*
 * Declares an empty class with no fields or methods of its own.
 */
package eu.ixnoria.lib.coregraphics;

@SuppressWarnings("unused")
public class CGPatternRef
{
}
