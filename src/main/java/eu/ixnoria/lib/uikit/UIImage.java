/*
 * A BitmapDrawable subclass with no added members.
 */
package eu.ixnoria.lib.uikit;

import android.graphics.drawable.BitmapDrawable;

public class UIImage extends BitmapDrawable {
}
