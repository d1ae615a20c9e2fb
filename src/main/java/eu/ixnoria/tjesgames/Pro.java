/*
 * Keeps a static unlock flag that starts false in each process; setIsUnlocked sets it true and
 * isUnlocked reads it.
 */
package eu.ixnoria.tjesgames;

import android.content.Context;

public class Pro {

	public static boolean unlocked = false;

	public static void setIsUnlocked(Context context) {
		unlocked = true;
	}
	
	public static boolean isUnlocked() {
		return unlocked;
	}
}
