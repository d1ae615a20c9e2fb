package eu.ixnoria.lib.foundation;

/**
 * A point in time, kept in milliseconds since 1970; intervals are in seconds.
 */
public class NSDate {

    private final long millis;

    private NSDate(long millis) {
        this.millis = millis;
    }

    public static NSDate date() {
        return new NSDate(System.currentTimeMillis());
    }

    public static NSDate dateWithTimeIntervalSince1970(double seconds) {
        return new NSDate((long) (seconds * 1000.0));
    }

    /**
     * Negative for a date in the past: 12.7 seconds ago gives -12.7.
     */
    public double timeIntervalSinceNow() {
        return (millis - System.currentTimeMillis()) / 1000.0;
    }
}
