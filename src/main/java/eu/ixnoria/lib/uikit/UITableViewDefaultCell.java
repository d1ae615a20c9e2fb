package eu.ixnoria.lib.uikit;

import android.content.Context;

import eu.ixnoria.lib.mnkit.MNDisplay;

/**
 * The title on the left and the image on the right, both centred vertically.
 */
public class UITableViewDefaultCell extends UITableViewCell {

	public UITableViewDefaultCell(Context context) {
		super(context);
		setMinimumHeight((int) (44 * MNDisplay.scale));
		addView(textLabel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		imageView.setPadding(0, 0, (int) (12 * MNDisplay.scale), 0);
		addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}
}
