/*
 * Base row for the table cells: a horizontal LinearLayout that centres its children vertically. It
 * creates two labels and an image view for subclasses to add. The two labels share padding and
 * text size from label() and differ only in colour: black for the title, blue for the detail.
 */
package eu.ixnoria.lib.uikit;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.ixnoria.lib.mnkit.MNDisplay;

/**
 * A horizontal row. textLabel, detailTextLabel and imageView are created here but not added: each
 * subclass places the ones it shows.
 */
public class UITableViewCell extends LinearLayout {

	public TextView textLabel;
	public TextView detailTextLabel;
	public ImageView imageView;
	public int tag;

	public UITableViewCell(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		textLabel = label(context, 0xff000000);
		detailTextLabel = label(context, 0xff385487);
		imageView = new ImageView(context);
	}

	private static TextView label(Context context, int color) {
		TextView label = new TextView(context);
		// Padding and text size scale with MNDisplay.scale. At scale 2 this gives 24 px left and
		// right, 14 px top and bottom, and 44 px text.
		label.setPadding((int) (12 * MNDisplay.scale), (int) (7 * MNDisplay.scale), (int) (12 * MNDisplay.scale), (int) (7 * MNDisplay.scale));
		label.setTextColor(color);
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22 * MNDisplay.scale);
		return label;
	}
}
