/*
 * A table cell showing a label and a four-way segmented control for a game result. The segments
 * are, in order, "*", then the white-win, draw and black-win strings from GameController. Code
 * that reads the selected index depends on this order.
 */
package eu.ixnoria.tjesgames;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import eu.ixnoria.lib.foundation.NSArray;
import eu.ixnoria.lib.mnkit.MNDisplay;
import eu.ixnoria.lib.mnkit.SegmentedControl;
import eu.ixnoria.lib.uikit.UITableViewCell;

public class PgnResultCell extends UITableViewCell {

	public SegmentedControl seg;
	
	public PgnResultCell(Context context) {
		super(context);
		
		// Same scaled padding and 22-unit pixel text as the label in PgnFieldCell.
		textLabel.setPadding((int)(12 *MNDisplay.scale), (int)(7 *MNDisplay.scale), (int)(12 *MNDisplay.scale), (int)(7 *MNDisplay.scale));
		textLabel.setTextColor(Color.BLACK);
		textLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22 *MNDisplay.scale);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		addView(textLabel, layoutParams);
		
		// Index 0 "*", 1 white win, 2 draw, 3 black win.
		String[] strs = { "*", GameController.formattedStringWhiteWin(), GameController.formattedStringDraw(), GameController.formattedStringBlackWin() };
		// The count comes from the array, so adding a string adds a segment.
		NSArray segments = NSArray.arrayWithObjects_count(strs, strs.length);
		seg = new SegmentedControl(context, segments);
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The cell is a horizontal LinearLayout, which ignores these rules: the control follows the
		// label.
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(seg, layoutParams);
	}
}
