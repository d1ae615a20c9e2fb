package eu.ixnoria.lib.foundation;

/**
 * Unit codes follow the same scheme as the other formatters here: base and kilo units use 11 and
 * 14, and calorie units take the 0x0700 block.
 */
public class NSEnergyFormatter extends NSFormatter {
    /**
     The Joule is the amount of energy required to apply one Newton of force to move an object one meter.
     The Joule is a derived SI unit.
     */
    public static final int NSEnergyFormatterUnitJoule = 11;

    /**
     The Kilojoule is a unit of energy equivalent to 1000 Joules.
     The Kilojoule is an SI derived unit.
     */
    public static final int NSEnergyFormatterUnitKilojoule = 14;

    /**
     The Calorie is the amount of energy that raises the temperature of 1 gram of water by 1 kelvin.
     A calorie is colloquially used to describe energy stored in food.
     */
    public static final int NSEnergyFormatterUnitCalorie = 0x701;

    /**
     A kilocalorie, or nutritional calorie, is used for dietary information (food labels), equaling 1000 calories.
     */
    public static final int NSEnergyFormatterUnitKilocalorie = 0x0702;
}
