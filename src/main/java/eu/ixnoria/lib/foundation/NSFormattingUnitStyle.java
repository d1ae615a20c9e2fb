package eu.ixnoria.lib.foundation;

/**
 * Same values as the unit style constants in NSFormatter. Keep both in step.
 */
public class NSFormattingUnitStyle {
    
    /**
    Short unit style.
     */
    public static final int Short   = 1;
    
    /**
    Medium unit style.
     */
    public static final int Medium  = 2;
    
    /**
    Spells out all units. Example: milligrams, meters, grams, kilometers, ounces, pounds.
     */
    public static final int Long    = 3;

    
}
