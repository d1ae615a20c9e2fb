package eu.ixnoria.lib.foundation;

/**
 * Context codes run 0 to 5 and unit styles 1 to 3. The unit style values match
 * NSFormattingUnitStyle, so values from either class can be mixed. An unset int field reads 0,
 * which is the unknown context but no unit style.
 */
public class NSFormatter {
    
    /**
     The formatting context is unknown.
     */
    public static final int NSFormattingContextUnknown                  = 0;
    
    /**
     This context describes contexts in which elements can be present in multiple situations in a running program such as table headers or rulers.
     */
    public static final int NSFormattingContextDynamic                  = 1;
    
    /**
     This context describes strings that are not intended to be used in the linguistic context of regular text sentences. These might be user interface elements such as mail account names.
     */
    public static final int NSFormattingContextStandalone               = 2;

    /**
     This context describes strings that are intended to be used when contained in a list item.
     */
    public static final int NSFormattingContextListItem                 = 3;
    
    /**
     This context describes strings that are intended to be formatted as if they are at the beginning of a sentence and should start with a capital letter.
     */
    public static final int NSFormattingContextBeginningOfSentence      = 4;

    /**
     This context describes strings that are intended to be formatted as if they begin or continue in the middle of a sentence and should not start with a capital letter unless needed by linguistic rules.
     */
    public static final int NSFormattingContextMiddleOfSentence         = 5;

    /**
    Short unit style.
     */
    public static final int NSFormattingUnitStyleShort    = 1;

    /**
    Medium unit style.
     */
    public static final int NSFormattingUnitStyleMedium   = 2;

    /**
    Spells out all units. Example: milligrams, meters, grams, kilometers, ounces, pounds.
     */
    public static final int NSFormattingUnitStyleLong     = 3;


}
