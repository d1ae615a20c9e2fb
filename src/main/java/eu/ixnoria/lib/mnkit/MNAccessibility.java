/*
 * Answers whether a spoken-feedback screen reader or a braille service is active. Each check asks
 * the system AccessibilityManager for its enabled services of the matching feedback type. Both
 * checks return false below Ice Cream Sandwich and when no matching service is enabled. If a
 * failure happens before a match is found, they also return false.
 */
package eu.ixnoria.lib.mnkit;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;

import java.util.List;

/**
 * Class to determine whether accessibility features are enabled on this device
 *
 */

public class MNAccessibility {

    /**
     * Matched against the settings activity name of each spoken-feedback service, to tell TalkBack
     * apart from other screen readers.
     */
    private static final String TALKBACK_SETTING_ACTIVITY_NAME = "com.android.talkback.TalkBackPreferencesActivity";

    /**
     * @param context
     * @return if this device has TalkBack enabled.
     */
    public static boolean isTalkBackEnabled(Context context) {
        boolean enable = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
                // Only enabled services with spoken feedback are listed.
                List<AccessibilityServiceInfo> serviceInfo = am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN);
                for (AccessibilityServiceInfo i : serviceInfo) {
                    String settingsActivityName = i.getSettingsActivityName();
                    // Services without a settings activity are skipped, so null or empty names
                    // never reach equals.
                    if (!TextUtils.isEmpty(settingsActivityName)) {
                        if (settingsActivityName.equals(TALKBACK_SETTING_ACTIVITY_NAME)) {
                            enable = true;
                        }
                    }
                }
            } catch (Exception ex) {
                // Failures are logged instead of thrown, and the flag keeps the value it had
                // before the failure.
                ex.printStackTrace();
            }
        }
        return enable;
    }

    /**
     * @param context
     * @return if this device has Accessibility "brailleDisplay" enabled.
     */
    public static boolean isBrailleEnabled(Context context) {
        boolean enable = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
                List<AccessibilityServiceInfo> serviceInfo = am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_BRAILLE);
                for (AccessibilityServiceInfo i : serviceInfo) {
                    int feedbackType = i.feedbackType;
                    // The list is already filtered by braille feedback; this mask test confirms
                    // the bit, so any listed braille service sets the flag.
                    if ((feedbackType & AccessibilityServiceInfo.FEEDBACK_BRAILLE) != 0) {
                        enable = true;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return enable;
    }

}
