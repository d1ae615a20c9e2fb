package eu.ixnoria.lib.uikit;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;

import eu.ixnoria.lib.mnkit.MNDisplay;

/**
 * The title on the left and the detail text right-aligned on the right, both centred vertically.
 */
public class UITableViewCellStyleValue1 extends UITableViewCell {

	public UITableViewCellStyleValue1(Context context) {
		super(context);
		setMinimumHeight((int) (44 * MNDisplay.scale));
		addView(textLabel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		detailTextLabel.setGravity(Gravity.END);
		detailTextLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * MNDisplay.scale);
		addView(detailTextLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}
}
