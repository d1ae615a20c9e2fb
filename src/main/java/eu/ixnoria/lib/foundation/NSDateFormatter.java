/*
 * Holds a SimpleDateFormat in the US locale, with "yyyy-MM-dd HH:mm:ss" as the default pattern.
 */
package eu.ixnoria.lib.foundation;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class NSDateFormatter extends NSFormatter {

    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * An invalid pattern makes applyPattern throw IllegalArgumentException.
     */
    public void setDateFormat(String pattern) {
        format.applyPattern(pattern);
    }
}
