/*
 * Mutable data type whose capacity constructor passes straight to NSData. Both static factories
 * build and initialise a plain NSData, not an NSMutableData.
 */
package eu.ixnoria.lib.foundation;

public class NSMutableData extends NSData {

    public NSMutableData() {}

    public NSMutableData(int capacity) {
        super(capacity);
    }

    public static NSData dataWithCapacity(int aNumItems) {
        NSData data = new NSData();
        data.initWithCapacity(aNumItems);
        return data;
    }

    public static NSData dataWithLength(int length) {
        NSData data = new NSData();
        data.initWithLength(length);
        return data;
    }

    /**
     * Overridden to do nothing, so calling it on an NSMutableData leaves its storage unchanged.
     */
    @Override
    public void initWithCapacity(int capacity) {

    }

    @Override
    public void initWithLength(int length) {
        super.initWithLength(length);
    }



}
