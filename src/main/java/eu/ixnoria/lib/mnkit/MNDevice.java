package eu.ixnoria.lib.mnkit;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import eu.ixnoria.lib.foundation.NSString;

/**
 * Class to simplify working with devices
 *
 */

public class MNDevice {
	
	private static boolean kindle;
    private static boolean kindleTested = false;

	/**
	 * @return true if the device manufacturer is Amazon
	 */
	public static boolean isKindle() {
        // The manufacturer is fixed for the life of the process, so it is read once and cached.
        if (!kindleTested) {
            kindle = Build.MANUFACTURER.equalsIgnoreCase("Amazon");
            kindleTested = true;
        }
        return kindle;
    } //public static boolean isKindle()

	/**
	 *
	 * @param context
	 * @return the device ID
	 */
	public static String deviceId(Context context) {

        // compute a long hash for the telephony ID
        // get 32 bits from serial number
        // combine the three into one

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // get TelephonyManager DeviceId

        long deviceIdValueHi = 0;
        long deviceIdValueLo = 0;
        // This can be null, for example without telephony; hi and lo then stay 0.
        String deviceId = tm.getDeviceId();
        if (deviceId != null) {
            long longHash = hash(deviceId);
            // Splits the hash into its upper and lower 32 bits; 0x100000005 gives hi 1 and lo 5.
            // Division truncates toward zero, so a negative hash gives non-positive parts.
            deviceIdValueHi = longHash / 0x100000000L;
            deviceIdValueLo = longHash % 0x100000000L;
        }

        // get 32 bits from serial number

        long serialNumberValue = 0;
        String serialNumber = android.os.Build.SERIAL;
        if (serialNumber != null) {
            serialNumberValue = hash(serialNumber) % 0x100000000L;
        }

        // combine the three into one

        long packedDeviceId = deviceIdValueHi ^ deviceIdValueLo ^ serialNumberValue;

        // create hex string

        String hexString = "0000000" + Long.toHexString(packedDeviceId);
        // The seven zeros guarantee at least 8 characters before the last 8 are kept. For example
        // 0x1a becomes "00000001a" and then "0000001a".
        hexString = NSString.substringFromIndex(hexString, hexString.length()-8);

        return hexString;

    } //public static String deviceId(Context context)

    /**
     *
     * @param thisString
     * @return the hash value for string.
     */
    private static long hash(String thisString) {

        // Seeded with String.hashCode, then rehashed over the same characters in 64-bit
        // arithmetic, which wraps on overflow.
        long longHash = thisString.hashCode();

        for (int charloop = 0; charloop < thisString.length(); charloop++) {
            char oneChar = NSString.characterAtIndex(thisString, charloop);
            int charValue = oneChar;
            longHash = 31*longHash + charValue;
        }

        return longHash;

    } //private static long hash(String thisString)
	
}
