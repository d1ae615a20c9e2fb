package eu.ixnoria.lib.foundation;

/**
 * A location of Integer.MAX_VALUE means "not found".
 */
public class NSRange {

    public int location;
    public int length;

    public NSRange() {}

    /**
     * Returns a new object on each call, because callers change the fields of the result.
     */
    public static NSRange NSMakeRange(int location, int length) {
        NSRange range = new NSRange();
        range.location = location;
        range.length = length;
        return range;
    }
}
