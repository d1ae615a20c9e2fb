package eu.ixnoria.lib.foundation;

/**
 * Metric units use 8, 9, 11 and 14 for milli, centi, base and kilo. Imperial units take the 0x0500
 * block.
 */
public class NSLengthFormatter extends NSFormatter {
    
    /**
     The Millimeter is 1/1000 of a meter or 1000 micrometers.
     */
    public static final int UnitMillimeter  = 8;

    /**
     The Centimeter is 1/100 of a meter or 10 millimeters.
     */
    public static final int UnitCentimeter  = 9;

    /**
     The SI base unit of length.
     */
    public static final int UnitMeter       = 0x0B;

    /**
     Length equal to 1000 Meters
     */
    public static final int UnitKilometer   = 14;
    
    /**
     The inch is defined to be exactly 25.4 mm.
     */
    public static final int UnitInch        = 0x0501;

    /**
     The foot is 12 inches, or exactly 0.3048 meters.
     */
    public static final int UnitFoot        = 0x0502;

    /**
     The yard is a unit of length equal to 3 feet or 0.9144 meters.
     */
    public static final int UnitYard        = 0x0503;

    /**
     The mile is defined to be exactly 1609.344 meters.
     Its length is standardized as 1760 yards.
     */
    public static final int UnitMile        = 0x0504;

    
    // Properties
    
    /**
     The formatter used for the numeric part.
     */
    public NSNumberFormatter numberFormatter;

    /**
     This property is used to format distances suitable for a person's height.
     */
    public boolean forPersonHeightUse;
    
    /**
     The unit style determines how this unit's abbreviation is generated and the format of the number.
     */
    public int unitStyle;
    
    /**
     * Appends "m" to Java's default double text. For example, 1.5 gives "1.5m" and 1e7 gives
     * "1.0E7m".
     */
    public String stringFromMeters(double numberInMeters) {
        return numberInMeters + "m";
    }
    
}
