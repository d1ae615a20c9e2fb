package eu.ixnoria.lib.uikit;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import eu.ixnoria.lib.mnkit.MNDisplay;

/**
 * The title on the left and an accessory view, such as a switch, on the right.
 */
public class UITableViewAccessoryCell extends UITableViewCell {

	private View accessoryView;

	public UITableViewAccessoryCell(Context context) {
		super(context);
		setMinimumHeight((int) (44 * MNDisplay.scale));
		addView(textLabel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	/**
	 * Replaces the previous accessory; null only removes it.
	 */
	public void setAccessoryView(View view) {
		if (accessoryView != null) removeView(accessoryView);
		accessoryView = view;
		if (view != null) {
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.rightMargin = (int) (12 * MNDisplay.scale);
			addView(view, params);
		}
	}

	/**
	 * iOS codes: 0 none, 1 and 2 a disclosure mark, 3 a check mark; others show nothing.
	 */
	public void setAccessoryType(Context context, int type) {
		TextView mark = null;
		if (type >= 1 && type <= 3) {
			mark = new TextView(context);
			mark.setText(type == 3 ? "\u2713" : "\u203a");
			mark.setTextColor(0xff385487);
			mark.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 * MNDisplay.scale);
		}
		setAccessoryView(mark);
	}
}
