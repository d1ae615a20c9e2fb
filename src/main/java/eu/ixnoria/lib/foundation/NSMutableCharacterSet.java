/*
 * Edits the inherited bits table, where a true entry at a character's code means that character is
 * a member. The range and string methods set or clear the entries they name. The set operations
 * and invert touch only entries 0 to 255.
 */
package eu.ixnoria.lib.foundation;

public class NSMutableCharacterSet extends NSCharacterSet {
    
    /**
     * Marks location through location + length - 1; a length of 0 or less changes nothing.
     */
    public void addCharactersInRange(NSRange range) {
        int i = range.location;
        int n = range.length;
        for (; n>0 ;n--) {
            bits[i] = true;
            i++;
        }
    }
    
    public void removeCharactersInRange(NSRange range) {
        int i = range.location;
        int n = range.length;
        for (; n>0 ;n--) {
            bits[i] = false;
            i++;
        }
    }
    
    
    public void addCharactersInString(String aString) {
        for (int i=0; i < aString.length(); i++) {
            char c = NSString.characterAtIndex(aString, i);
            bits[c] = true;
        }
    }
    
    public void removeCharactersInString(String aString) {
        for (int i=0; i < aString.length(); i++) {
            char c = NSString.characterAtIndex(aString, i);
            bits[c] = false;
        }
    }

    /**
     * Combines only the first 256 entries of each table; later entries are left as they are.
     */
    public void formIntersectionWithCharacterSet(NSCharacterSet otherSet) {
        for (int i=0; i<256; i++)
            bits[i] = bits[i] & otherSet.bits[i];
    }

    public void formUnionWithCharacterSet(NSCharacterSet otherSet) {
        for (int i=0; i<256; i++)
            bits[i] = bits[i] | otherSet.bits[i];
    }

    public void invert() {
        for (int i=0; i<256; i++)
            bits[i] = !bits[i];
    }

}
