package eu.ixnoria.lib.foundation;

/**
 * One flag for every char value, indexed by the character code.
 */
public class NSCharacterSet {

    public boolean[] bits = new boolean[65536];

    public NSCharacterSet() {}

    public boolean characterIsMember(char c) {
        return bits[c];
    }

    public static NSCharacterSet characterSetWithCharactersInString(String aString) {
        NSCharacterSet set = new NSCharacterSet();
        for (int i = 0; i < aString.length(); i++)
            set.bits[aString.charAt(i)] = true;
        return set;
    }

    /**
     * A new set holding every char value this set does not hold.
     */
    public NSCharacterSet invertedSet() {
        NSCharacterSet set = new NSCharacterSet();
        for (int i = 0; i < bits.length; i++)
            set.bits[i] = !bits[i];
        return set;
    }
}
