/*
 * Builds a fixed-height section header with white bold text on a grey gradient running top to
 * bottom; every size and padding is multiplied by MNDisplay.scale.
 */
package eu.ixnoria.lib.uikit;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.widget.TextView;

import eu.ixnoria.lib.mnkit.MNDisplay;

public class UITableViewHeader extends TextView
{
	public UITableViewHeader(Context context)
	{
		super(context);

		GradientDrawable background = new GradientDrawable();
		background.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
		background.setColors(new int[]{ 0xff94a2ad, 0xffb7c0c7 });

		setHeight((int) (23 * MNDisplay.scale));
		// The negative top padding lifts the text two scaled units inside the 23-unit height.
		setPadding((int) (14 * MNDisplay.scale), (int) (-2 * MNDisplay.scale), (int) (0 * MNDisplay.scale), (int) (0 * MNDisplay.scale));
		setBackground(background);
		setTextColor(0xffffffff);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, 18 * MNDisplay.scale);
		setTypeface(Typeface.DEFAULT_BOLD);
	}
}
