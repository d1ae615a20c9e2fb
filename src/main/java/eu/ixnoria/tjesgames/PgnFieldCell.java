/*
 * A table cell holding a label with a one-line text field after it. Padding and text sizes are
 * multiplied by MNDisplay.scale, so they grow with screen density.
 */
package eu.ixnoria.tjesgames;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import eu.ixnoria.lib.mnkit.MNDisplay;
import eu.ixnoria.lib.uikit.UITableViewCell;
import eu.ixnoria.lib.uikit.UITextField;

public class PgnFieldCell extends UITableViewCell {

	public UITextField textField;
	
	public PgnFieldCell(Context context) {
		super(context);
		
		// 12 units of horizontal and 7 of vertical padding. At scale 2 that is 24 and 14 pixels.
		textLabel.setPadding((int)(12 *MNDisplay.scale), (int)(7 *MNDisplay.scale), (int)(12 *MNDisplay.scale), (int)(7 *MNDisplay.scale));
		textLabel.setTextColor(Color.BLACK);
		// The pixel unit means the size is used as given: only MNDisplay.scale enlarges it, not
		// the system font size setting.
		textLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22 *MNDisplay.scale);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Asks for the label to sit against the left edge of the cell.
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		addView(textLabel, layoutParams);
		
		textField = new UITextField(context);
		// Keeps the field to a single line of text.
		textField.setLines(1);
		
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(textField, layoutParams);
		
		// The detail label gets the same padding but smaller 18-unit text.
		detailTextLabel.setPadding((int)(12 *MNDisplay.scale), (int)(7 *MNDisplay.scale), (int)(12 *MNDisplay.scale), (int)(7 *MNDisplay.scale));
		detailTextLabel.setTextColor(Color.BLACK);
		detailTextLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18 *MNDisplay.scale);

		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	}
}
