/*
 * Static helpers give Foundation-style string operations on Java String and StringBuffer values,
 * alongside search-option, encoding and alignment constants. A failed search is reported as a
 * range with location Integer.MAX_VALUE and length 0, and the substring, dictionary, skip, till
 * and nearest helpers test for that value. Many helpers call String methods directly, so a null
 * string throws, while the numeric parsers return 0 on failure. Further groups handle
 * slash-separated paths, whitespace trimming, hex round trips through UTF-8, $-delimited
 * placeholders and glyph measurement with an Android Paint.
 */
package eu.ixnoria.lib.foundation;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.widget.TextView;

import eu.ixnoria.lib.coregraphics.CGSize;
import eu.ixnoria.lib.mnkit.MNKit;
import eu.ixnoria.lib.mnkit.MNPath;
import eu.ixnoria.lib.uikit.UIFont;

import java.nio.charset.Charset;

public class NSString
{
    /**
     * Search option bit flags meant to be OR-ed into a mask; rangeOfString_options_range reads
     * only NSCaseInsensitiveSearch and NSBackwardsSearch, so the NSLiteralSearch passed by the
     * skip, till and nearest_range helpers gives a case-sensitive forward search.
     */
    public static final int NSLiteralSearch = 2;
    public static final int NSBackwardsSearch = 4;
    public static final int NSAnchoredSearch = 8;
    public static final int NSNumericSearch = 64;
    public static final int NSDiacriticInsensitiveSearch = 128;
    public static final int NSWidthInsensitiveSearch = 256;
    public static final int NSForcedOrderingSearch = 512;
    public static final int NSRegularExpressionSearch = 1024;
    public static final int NSCaseInsensitiveSearch = 1;
    /**
     * Encoding identifiers taken by initWithData_encoding; only NSUTF8StringEncoding and
     * NSASCIIStringEncoding are decoded there, and NSUTF16StringEncoding shares the value 10 with
     * NSUnicodeStringEncoding.
     */
    public static final int NSNEXTSTEPStringEncoding = 2;
    public static final int NSJapaneseEUCStringEncoding = 3;
    public static final int NSUTF8StringEncoding = 4;
    public static final int NSISOLatin1StringEncoding = 5;
    public static final int NSSymbolStringEncoding =6;
    public static final int NSNonLossyASCIIStringEncoding=7;
    public static final int NSShiftJISStringEncoding=8;
    public static final int NSISOLatin2StringEncoding=9;
    public static final int NSUnicodeStringEncoding=10;
    public static final int NSWindowsCP1251StringEncoding=11;
    public static final int NSWindowsCP1252StringEncoding=12;
    public static final int NSWindowsCP1253StringEncoding=13;
    public static final int NSWindowsCP1254StringEncoding=14;
    public static final int NSWindowsCP1250StringEncoding=15;
    public static final int NSASCIIStringEncoding=1;
    public static final int NSUTF16StringEncoding=NSUnicodeStringEncoding;
    public static final int NSMacOSRomanStringEncoding=30;
    public static final int NSISO2022JPStringEncoding=21;
    public static final int NSTextAlignmentLeft=0;
    public static final int NSTextAlignmentCenter=1;
    public static final int NSTextAlignmentRight=2;
    public static final int NSTextAlignmentJustified=3;
    public static final int NSTextAlignmentNatural=4;

    public static final Charset CHARSET_US_ASCII = Charset.forName("US-ASCII");
    public static final Charset CHARSET_UTF8    = Charset.forName("UTF-8");

    public static boolean containsString (String string, String target)
    {
        return string.contains(target);
    }

    public static final String en_dash   = String.format("%C",0x2013);
    public static final String minus     = String.format("%C",0x2212);
    public static Charset utf8charset = Charset.forName("UTF-8");

    /**
     * Decodes the whole byte buffer as UTF-8 or US-ASCII according to encoding; any other encoding
     * value falls through the switch and yields null.
     */
    public static String initWithData_encoding(NSData data,int encoding)
    {
        String string = null;
        switch(encoding)
        {
            case NSUTF8StringEncoding:
                string = new String (data.buffer,CHARSET_UTF8);
                break;
            case NSASCIIStringEncoding:
                string = new String (data.buffer,CHARSET_US_ASCII);
                break;
        }
        return (string);
    }

    /**
     * Returns null when the file cannot be read, and under the same encoding rule as
     * initWithData_encoding.
     */
    public static String initWithContentsOfFile_encoding_error(MNPath path,int enc,NSError error)
    {
        NSData  data    = NSData.dataWithContentsOfFile(path);
        return  (data == null ? null : initWithData_encoding(data, enc));
    }

    public static int length(String string)
    {
        return (string.length());
    }

    public static char characterAtIndex (String string,int index)
    {
        return (string.charAt(index));
    }

    public static char characterAtIndex (StringBuffer string,int index)
    {
        return (string.charAt(index));
    }

    /**
     * Copies aRange.length characters starting at aRange.location into buffer from index 0, so
     * buffer needs at least that many slots; a zero length copies nothing and a range past the end
     * throws.
     */
    public static void getCharacters(String string,char[] buffer, NSRange aRange)
    {
        int p = 0;
        int i = aRange.location;
        int n = aRange.length;
        while (n-- > 0)
        {
            buffer[p] = string.charAt(i);
            ++p;
            ++i;
        }
    }

    public static void getCharacters(StringBuffer string, char[] buffer, NSRange aRange)
    {
        int p = 0;
        int i = aRange.location;
        int n = aRange.length;
        while (n-- > 0)
        {
            buffer[p] = string.charAt(i);
            ++p;
            ++i;
        }
    }

    public static String stringByAppendingString (String string,String aString)
    {
         return (string + aString);
    }

    /**
     * The separator is a regular expression, so characters such as '.' or '|' act by their regex
     * meaning, and String.split drops trailing empty pieces: "a,b,," split on "," gives ["a",
     * "b"].
     */
    public static String[] componentsSeparatedByString(String string,String separator)
    {
        return (string.split(separator));
    }

    public static String substringFromIndex(String string,int anIndex)
    {
        return (string.substring(anIndex, string.length()));
    }

    /**
     * The end index is location plus length, exclusive: range (2,3) on "abcdef" gives "cde".
     */
    public static String substringWithRange(String string,NSRange aRange)
    {
        return (string.substring(aRange.location,aRange.location + aRange.length));
    }

    public static String substringToIndex(String string,int anIndex)
    {
        return (string.substring(0,anIndex));
    }

    /**
     * Scans from the start and returns a one-character range at the first member of aSet; with no
     * member, or an empty string, it returns the not-found range (Integer.MAX_VALUE, 0).
     */
    public static  NSRange rangeOfCharacterFromSet(String string,NSCharacterSet aSet)
    {
        int     n = string.length();
        for (int i = 0;i < n;++i)
        {
            char c = string.charAt(i);
            if (aSet.characterIsMember(c) == true)
            {
                return (NSRange.NSMakeRange(i ,1));
            }
        }
        return (NSRange.NSMakeRange(Integer.MAX_VALUE, 0));
    }

    public static NSRange rangeOfString (String string,String aString)
    {
        int i = string.indexOf(aString);
        if (i == -1)
        {
            return (NSRange.NSMakeRange(Integer.MAX_VALUE, 0));
        }
        return (NSRange.NSMakeRange(i,aString.length()));
    }

    public static NSRange rangeOfString_options (String string,String aString,int mask)
    {
        return rangeOfString_options_range(string, aString, mask, range(string));
    }

    public static NSRange rangeOfString_options_range (String string,String aString,int mask,NSRange aRange)
    {
        // Forward the first match in the range is kept, with NSBackwardsSearch the last.
        int i = -1;
        // k stops where aString still fits inside aRange: for range (2,6) and a three-character
        // target the last start tried is 2+6-3 = 5. The mask's NSCaseInsensitiveSearch bit becomes
        // regionMatches' ignoreCase, and regionMatches returns false rather than throwing when the
        // region runs past the string's end.
        for (int k = aRange.location; k <= aRange.location + aRange.length - aString.length() && (i == -1 || (mask & NSBackwardsSearch) != 0); k++)
        {
            if (string.regionMatches((mask & NSCaseInsensitiveSearch) != 0, k, aString, 0, aString.length()))
            {
                i = k;
            }
        }
        if (i == -1)
        {
            return (NSRange.NSMakeRange(Integer.MAX_VALUE, 0));
        }
        if ((i + aString.length()) > (aRange.location + aRange.length))
        {
            return (NSRange.NSMakeRange(Integer.MAX_VALUE, 0));
        }
        return (NSRange.NSMakeRange(i,aString.length()));
    }

    /**
     * target is a regular expression and replacement treats '$' and backslash specially, so "a.b"
     * with target "." and replacement "-" becomes "---".
     */
    public static String stringByReplacingOccurrencesOfString_withString (String string,String target,String replacement)
    {
        return (string.replaceAll(target, replacement));
    }

    public static boolean hasPrefix(String string,String aString)
    {
        return (string.startsWith(aString));
    }

    public static boolean hasSuffix(String string,String aString)
    {
        return (string.endsWith(aString));
    }

    /**
     * Null-safe: two nulls are equal, and a null string never equals a non-null one.
     */
    public static boolean isEqualToString(String string,String aString)
    {
        if (string == null)
        {
            return (aString == null);
        }
        return (string.equals(aString));
    }

    public int hash()
    {
        return (super.hashCode());
    }

    public static String lowercaseString(String string)
    {
        return (string.toLowerCase());
    }

    public static String uppercaseString(String string)
    {
        return (string.toUpperCase());
    }

    /**
     * Any parse failure, including null input, leaves value at 0; Double.parseDouble ignores
     * surrounding whitespace, so " 2.5 " gives 2.5 and "abc" gives 0.
     */
    public static double doubleValue(String string)
    {
        double value = 0;
        try
        {
            value = Double.parseDouble(string);
        }
        catch (Exception e)
        {

        }
        return (value);
    }

    public static float floatValue(String string)
    {
        float value = 0;
        try
        {
            value = Float.parseFloat(string);
        }
        catch (Exception e)
        {

        }
        return (value);
    }

    /**
     * Integer.parseInt accepts only an optionally signed run of decimal digits, so "3.5", " 12"
     * and out-of-range values such as "3000000000" all return 0, as does null.
     */
    public static int intValue(String string)
    {
        int value = 0;
        try
        {
            value = Integer.parseInt(string);
        }
        catch (Exception e)
        {

        }
        return (value);
    }

    public static  int integerValue(String string)
    {
        return (intValue(string));
    }

    public static  long longValue(String string)
    {
        long value = 0;
        try
        {
            value = Long.parseLong(string);
        }
        catch (Exception e)
        {

        }
        return (value);
    }

    /**
     * Drops one trailing slash, then keeps the text after the last slash: "a/b/" becomes "a/b" and
     * then "b"; a string without a slash comes back unchanged.
     */
    public static String lastPathComponent(String string)
    {
        if (hasSuffix(string,"/"))
        {
            string = chop(string, 1);
        }
        int i = string.lastIndexOf("/");
        if (i != -1)
        {
            string = string.substring(i + 1,string.length());
        }
        return (string);
    }

    /**
     * Text after the last '.', or "" when there is none: "a.tar.gz" gives "gz".
     */
    public static String pathExtension(String string)
    {
        int i = string.lastIndexOf(".");
        if (i == -1)
            return ("");
        return (string.substring(i + 1,string.length()));
    }

    public static String stringByAppendingPathComponent(String path, String aString)
    {
        return (path + "/" + aString);
    }

    public static String stringByAppendingPathExtension(String path, String ext)
    {
        return (path + "." + ext);
    }

    /**
     * Keeps everything before the last slash: "a/b/c" gives "a/b", "/a" gives "", and a string
     * without a slash gives "".
     */
    public static String stringByDeletingLastPathComponent(String string)
    {
        int i = string.lastIndexOf("/");
        if (i == -1)
            return ("");
        return (string.substring(0,i));
    }

    public static String stringByDeletingPathExtension(String string)
    {
        int i = string.lastIndexOf(".");
        if (i != -1)
        {
            string = string.substring(0,i);
        }
        return (string);
    }

    public static boolean contains(String string, String target)
    {
        return (string.contains(target));
    }

    /**
     * Removes the last num characters; num larger than the length makes the end index negative and
     * substring throws.
     */
    public static String chop(String string, int num) {
        return string.substring(0, string.length() - num);
    }

    /**
     * Keeps the text before the first occurrence of target, or the whole string when target is
     * absent: "key=value" with "=" gives "key".
     */
    public static String substringToString(String string, String target) {
        NSRange r = rangeOfString(string, target);
        if (r.location != Integer.MAX_VALUE) string = substringToIndex(string, r.location);
        return (string);
    }

    /**
     * Returns the text after the first occurrence of target, or an empty string when absent:
     * "key=value" with "=" gives "value".
     */
    public static String substringAfterString(String string, String target) {
        String s;

        NSRange r = rangeOfString(string, target);
        if (r.location == Integer.MAX_VALUE) s = new String();
        else {
            int n = r.location + target.length();
            s = substringFromIndex(string, n);
        }
        return s;
    }

    /**
     * Splits on runs of whitespace; leading whitespace produces an empty first element, so " a  b"
     * gives ["", "a", "b"].
     */
    public static String[] words(String string) {
        return (string.split("\\s+"));
    }

    /**
     * Reads whitespace-separated key=value tokens, splitting each at its first '='; tokens with no
     * '=' or an empty key are skipped, so "a=1 b=x=y =z c" sets a to "1" and b to "x=y" through
     * setValue_forKey.
     */
    public static NSDictionary<String,String> dictionary(String string) {
        NSMutableDictionary<String,String> dict = new NSMutableDictionary<>();
        String[] array = words(string);
        for (int i = 0; i < array.length; i++) {
            String s = array[i];
            NSRange r = rangeOfString(s, "=");
            if (r.location != Integer.MAX_VALUE) {
                String s0 = NSString.substringToIndex(s, r.location);
                String s1 = NSString.substringFromIndex(s, r.location + 1);
                if (!s0.isEmpty()) dict.setValue_forKey(s1, s0);
            }
        }
        return (dict);
    }

    /**
     * Only space, tab, newline and carriage return count as whitespace; an all-whitespace string
     * yields "".
     */
    public static String stringByTrimmingLeadingWhitespaces(String string) {
        int i = 0;
        int n = length(string);

        traverse:
        while (i < n) {
            if (characterAtIndex(string, i) == ' ') ++i;
            else if (characterAtIndex(string, i) == '\t') ++i;
            else if (characterAtIndex(string, i) == '\n') ++i;
            else if (characterAtIndex(string, i) == '\r') ++i;
            else break traverse;
        }
        return (substringFromIndex(string, i));
    }

    /**
     * i counts the characters kept and the loop tests the character just before it, so "ab"
     * followed by two spaces stops at i = 2 and returns "ab".
     */
    public static String stringByTrimmingTrailingWhitespaces(String string) {
        int i = length(string);

        traverse:
        while (i > 0) {
            if (characterAtIndex(string, i - 1) == ' ') --i;
            else if (characterAtIndex(string, i - 1) == '\t') --i;
            else if (characterAtIndex(string, i - 1) == '\n') --i;
            else if (characterAtIndex(string, i - 1) == '\r') --i;
            else break traverse;
        }
        return (substringToIndex(string, i));
    }

    public static String stringByTrimmingWhitespaces(String string) {
        return stringByTrimmingLeadingWhitespaces(stringByTrimmingTrailingWhitespaces(string));
    }

    public static NSRange range(String string) {
        return (NSRange.NSMakeRange(0, string.length()));
    }

    /**
     * Finds skip inside range and returns the range from just after that match to range's end:
     * "ab:cd" with skip ":" and range (0,5) matches at (2,1) and yields (3,2). When skip is absent
     * the not-found range comes back.
     */
    public static  NSRange skip_range(String string,String skip,NSRange range) {
        NSRange r = rangeOfString_options_range(string, skip, NSLiteralSearch, range);
        if (r.location != Integer.MAX_VALUE) {
            r.location += r.length;
            r.length = (range.location + range.length) - r.location;
        }
        return (r);
    }

    /**
     * Same computation as skip_range but returns the substring, "cd" in that example, or an empty
     * string when skip is absent.
     */
    public static String Skip_range(String string,String skip,NSRange range) {
        String s;
        NSRange r = rangeOfString_options_range(string, skip, NSLiteralSearch, range);
        if (r.location == Integer.MAX_VALUE) s = new String();
        else {
            r.location += r.length;
            r.length = (range.location + range.length) - r.location;
            s = substringWithRange(string, r);
        }
        return (s);
    }

    /**
     * Returns the part of range before the first match of till: "ab:cd" with till ":" and range
     * (0,5) yields (0,2); an absent till gives the not-found range.
     */
    public static NSRange till_range(String string,String till,NSRange range) {
        NSRange r = rangeOfString_options_range(string, till, NSLiteralSearch, range);
        if (r.location != Integer.MAX_VALUE) {
            r.length = r.location - range.location;
            r.location = range.location;
        }
        return (r);
    }

    /**
     * Returns the text before till inside range, "ab" in that example, and the whole range's text
     * when till is absent.
     */
    public static String Till_range(String string,String till,NSRange range) {
        String s;
        NSRange r = rangeOfString_options_range(string, till, NSLiteralSearch, range);
        if (r.location == Integer.MAX_VALUE) s = substringWithRange(string, range);
        else {
            r.length = r.location - range.location;
            r.location = range.location;
            s = substringWithRange(string, r);
        }
        return (s);
    }

    /**
     * Returns the index of the array entry whose first match in string starts earliest, or -1 when
     * none occurs; the strict comparison keeps the lower index on a tie, and an empty entry
     * matches at 0.
     */
    public static  int nearest(String string,String[] array) {
        int location = Integer.MAX_VALUE;
        int j = -1;
        for (int i = 0; i < array.length; i++) {
            String str = array[i];
            NSRange r = rangeOfString(string, str);
            if (r.location < location) {
                location = r.location;
                j = i;
            }
        }
        return (j);
    }

    /**
     * Same choice as nearest, but each entry is searched only inside range, case-sensitively.
     */
    public static int nearest_range(String string,String[] array,NSRange range) {
        int location = Integer.MAX_VALUE;
        int j = -1;
        for (int i = 0; i < array.length; i++) {
            String str = array[i];
            NSRange r = rangeOfString_options_range(string, str, NSLiteralSearch, range);
            if (r.location < location) {
                location = r.location;
                j = i;
            }
        }
        return (j);
    }

    public static String stringByPrependingString(String string, String aString) {
        return (aString + string);
    }

    public static String periodString(String string) {
        return (string + ".");
    }

    public static String exclamationString(String string) {
        return (string + "!");
    }

    public static String questionString(String string) {
        return (string + "?");
    }

    /**
     * Emits each UTF-8 byte as two lowercase hex digits; adding 256 turns a negative byte into
     * 0..255, so -61 becomes 195 and "c3", and single digits get a leading zero, as 10 becomes
     * "0a".
     */
    public static String clearTextToHex(String string) {
        byte[] bytes = string.getBytes(NSString.utf8charset);
        String str = "";
        for (byte b : bytes) {
            int val = b;
            if (val < 0) val += 256;
            String s = Integer.toString(val, 16).toLowerCase();
            if (s.length() == 1) s = "0" + s;
            str += s;
        }
        return (str);
    }

    /**
     * Reads pairs of hex digits, ignoring an odd last digit, and decodes the bytes as UTF-8, so
     * "c3a9" gives the single character U+00E9; a non-hex pair throws NumberFormatException.
     */
    public static String hexToClearText(String string) {
        int n = string.length() / 2;
        byte[] bytes = new byte[n];
        for (int i = 0; i < n; i++) {
            int val = Integer.valueOf(string.substring(2 * i, 2 * i + 2), 16);
            if (val > 0x7f) val -= 256;
            bytes[i] = (byte) val;
        }
        return (new String(bytes,utf8charset));
    }

    /**
     * Replaces each $name$ with the value that follows name in dict, which holds keys and values
     * alternately: "a $x$ b" with {"x","1"} gives "a 1 b". An unknown name is kept with its
     * dollars, and a '$' with no closing '$' makes charAt throw.
     */
    public static String dictArg(String string,String[] dict) {
        String S = "";
        for (int i = 0; i < string.length(); i++) {
            if (string.charAt(i) == '$') {
                String  V = "";
                i++;
                while (string.charAt(i) != '$') {
                    V +=  string.charAt(i++);
                }
                boolean found = false;
                for (int j = 0; j < dict.length; j += 2) {
                    if (V.equals(dict[j])) {
                        found = true;
                        S += dict[j + 1];
                        break;
                    }
                }
                if (!found) {
                    S += "$" + V + "$";
                }
            } else S += string.charAt(i);
        }
        return (S);
    }

    public static String dictArg(int id,String[] dict) {
        return (dictArg(MNKit.getString(id),dict));
    }

    /**
     * Replaces each $k$ with array[k] for a decimal index k: "$1$ of $0$" with ["a","b"] gives "b
     * of a". An index outside the array is kept as written, and a non-numeric name throws
     * NumberFormatException.
     */
    public static String arrayArg(String string,String[] array) {
        String S = "";
        for (int i = 0; i < string.length(); i++) {
            if (string.charAt(i) == '$') {
                String  V = "";
                i++;
                while (string.charAt(i) != '$') {
                    V +=  string.charAt(i++);
                }
                int k = Integer.parseInt(V);
                if (k >= 0 && k < array.length) S += array[k];
                else S += "$" + V + "$";
            } else S += string.charAt(i);
        }
        return (S);
    }

    public static String arrayArg(int id,String[] array) {
        return (arrayArg(MNKit.getString(id),array));
    }

    /**
     * A throwaway TextView configures its Paint with the font's typeface and pixel size;
     * getTextBounds then gives the smallest rectangle around the drawn glyphs, so the result
     * covers ink only, not line height or advance width.
     */
    public static CGSize sizeWithFont(Context context,String string,UIFont font) {
        Rect bounds         = new Rect();
        TextView        textView        = new TextView(context);
        textView.setTypeface(font.typeface);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,font.size);
        Paint           textPaint = textView.getPaint();
        textPaint.getTextBounds(string, 0, string.length(), bounds);
        return (CGSize.Make(bounds.width(),bounds.height()));
    }

    private byte ____NSSTRING_UISTRINGDRAWING____;
}
