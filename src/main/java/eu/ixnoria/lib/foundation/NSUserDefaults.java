/*
 * Stores and reads typed values in the app's default SharedPreferences by key. Reads go straight
 * to the preferences. Every setter only stages a change on the one editor the instance keeps, so
 * changes stay unseen until synchronize() commits them. Each standardUserDefaults call builds a
 * new instance with its own editor.
 */
package eu.ixnoria.lib.foundation;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Wrapper class around android.content.SharedPreferences
 * Consults android.preference.PreferenceManager.getDefaultSharedPreferences()
 * Call standardUserDefaults() with an Android context
 */

public class NSUserDefaults {
    private SharedPreferences prefs;
    /**
     * Shared by every setter and by synchronize(). Edits staged on one instance are not seen by
     * another instance until they are committed.
     */
    private SharedPreferences.Editor editor;

    private NSUserDefaults(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
    }

    public static NSUserDefaults standardUserDefaults(Context context) {
        return new NSUserDefaults(context);
    }

    public URL URLForKey(String defaultName) {
        // A missing key yields an empty string, which URL rejects as malformed, so the method
        // returns null.
        String string = prefs.getString(defaultName, "");
        URL url = null;
        try {
            url = new URL(string);
        } catch (MalformedURLException e) {
        }
        return url;
    }

    public String stringForKey(String defaultName) {
        return prefs.getString(defaultName, "");
    }

    public boolean boolForKey(String defaultName) {
        return prefs.getBoolean(defaultName, false);
    }

    public int integerForKey(String defaultName) {
        return prefs.getInt(defaultName, 0);
    }

    public float floatForKey(String defaultName) {
        return prefs.getFloat(defaultName, 0f);
    }

    public void setObject_forKey(Object value, String defaultName) {
        // Only String values are accepted; any other type fails the cast with ClassCastException.
        String string = (String) value;
        editor.putString(defaultName, string);
    }

    public void setURL_forKey(URL value, String defaultName) {
        String string = value.toString();
        editor.putString(defaultName, string);
    }

    public void setBool_forKey(boolean value, String defaultName) {
        editor.putBoolean(defaultName, value);
    }

    public void setInteger_forKey(int value, String defaultName) {
        editor.putInt(defaultName, value);
    }

    public void setFloat_forKey(float value, String defaultName) {
        editor.putFloat(defaultName, value);
    }

    public void removeObjectForKey(String defaultName) {
        editor.remove(defaultName);
    }

    public boolean synchronize() {
        // Writes all staged edits in one step and reports whether the write succeeded.
        return editor.commit();
    }
}
