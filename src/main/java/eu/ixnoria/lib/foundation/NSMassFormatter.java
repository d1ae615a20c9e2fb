/*
 * Integer mass-unit codes; the metric codes 11 and 14 equal the gram and kilogram values used by
 * the length and energy formatters.
 */
package eu.ixnoria.lib.foundation;

public class NSMassFormatter extends NSFormatter {
    
    
    public static final int UnitGram        = 11;
    public static final int UnitKilogram    = 14;

    public static final int UnitOunce       = 0x601;
    public static final int UnitPound       = 0x602;
    public static final int UnitStone       = 0x603;
}
