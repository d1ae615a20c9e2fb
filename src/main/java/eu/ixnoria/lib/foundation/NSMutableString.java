/*
 * Static string-editing helpers in two forms. The StringBuffer overloads change the given buffer
 * in place and return that same buffer. The String overloads split the string at the range or
 * index with NSString's substring helpers and join the pieces into a new string.
 */
package eu.ixnoria.lib.foundation;

public class NSMutableString {

    public static StringBuffer appendString(StringBuffer string, String aString) {
        return string.append(aString);
    }

    public static String appendString(String string, String aString) {
        return string + aString;
    }

    /**
     * The range covers location up to location + length, end excluded; for example, range (1, 2)
     * on "abcdef" leaves "adef".
     */
    public static StringBuffer deleteCharactersInRange(StringBuffer string, NSRange aRange) {
        return string.delete(aRange.location, aRange.location + aRange.length);
    }

    /**
     * Keeps the text before location and the text from location + length; for example, "abcdef"
     * with range (1, 2) gives "a" + "def" = "adef".
     */
    public static String  deleteCharactersInRange(String string, NSRange aRange) {
        String left = NSString.substringToIndex(string, aRange.location);
        String right = NSString.substringFromIndex(string, aRange.location + aRange.length);
        return left+right;
    }

    public static StringBuffer insertString_atIndex(StringBuffer string, String aString, int anIndex) {
        return string.insert(anIndex, aString);
    }

    /**
     * Splits at anIndex and places aString between the halves; for example, "abcd" at index 2 with
     * "XY" gives "abXYcd".
     */
    public static String  insertString_atIndex(String string, String aString, int anIndex) {
        String left = NSString.substringToIndex(string, anIndex);
        String right = NSString.substringFromIndex(string, anIndex);
        return left + aString + right;
    }

    public static StringBuffer replaceCharactersInRange_withString(StringBuffer string, NSRange aRange, String aString) {
        return string.replace(aRange.location, aRange.location + aRange.length, aString);
    }

    /**
     * The text in the range is dropped and aString fills the gap; for example, "abcdef" with range
     * (1, 2) and "Z" gives "aZdef".
     */
    public static String  replaceCharactersInRange_withString(String string, NSRange aRange, String aString) {
        String left = NSString.substringToIndex(string, aRange.location);
        String right = NSString.substringFromIndex(string, aRange.location + aRange.length);
        return left + aString + right;
    }

}
