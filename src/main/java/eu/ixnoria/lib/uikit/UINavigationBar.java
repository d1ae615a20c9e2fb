/*
 * A UIView whose only setup is a vertical background gradient, running from a light blue-grey at
 * the top to a darker blue at the bottom.
 */
package eu.ixnoria.lib.uikit;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

/**
 * An empty bar drawn with the navigation bar gradient.
 */
public class UINavigationBar extends UIView {

	public UINavigationBar(Context context) {
		super(context);
		GradientDrawable background = new GradientDrawable();
		background.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
		background.setColors(new int[]{ 0xffbecbdd, 0xff587397 });
		setBackground(background);
	}
}
