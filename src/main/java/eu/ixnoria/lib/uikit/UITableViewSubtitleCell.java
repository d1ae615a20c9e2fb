/*
 * Lays out a table cell with a title over a smaller subtitle on the left and an image on the
 * right. A RelativeLayout that fills the cell pins the vertical text stack to the left edge and
 * the image to the right edge, and centres both vertically. The labels and the image view are
 * inherited fields, placed into these containers by the constructor.
 */
package eu.ixnoria.lib.uikit;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import eu.ixnoria.lib.mnkit.MNDisplay;

public class UITableViewSubtitleCell extends UITableViewCell
{

	public UITableViewSubtitleCell(Context context)
	{
		super(context);

		this.setOrientation(HORIZONTAL);

		RelativeLayout relativeLayout = new RelativeLayout(context);
		LinearLayout textLayout = new LinearLayout(context);

		// textLayout
		textLayout.setOrientation(LinearLayout.VERTICAL);

		// textLabel
		textLabel.setPadding((int) (12 * MNDisplay.scale), (int) (7 * MNDisplay.scale), (int) (12 * MNDisplay.scale), (int) (0 * MNDisplay.scale));
		// The title has 7 scaled units of top padding and the subtitle has 7 of bottom padding, so
		// the stacked pair gets equal space above and below; both have 12 on the left and right.
		textLabel.setTextColor(0xff000000);
		textLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18 * MNDisplay.scale);
		LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textLayout.addView(textLabel, textLayoutParams);

		// detailTextLabel
		detailTextLabel.setPadding((int) (12 * MNDisplay.scale), (int) (0 * MNDisplay.scale), (int) (12 * MNDisplay.scale), (int) (7 * MNDisplay.scale));
		detailTextLabel.setTextColor(0xff000000);
		// The subtitle is 12 scaled pixels against the title's 18. COMPLEX_UNIT_PX sizes ignore
		// the user's system font scale.
		detailTextLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12 * MNDisplay.scale);
		LinearLayout.LayoutParams detailTextLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textLayout.addView(detailTextLabel, detailTextLayoutParams);

		// textLayout add to relativeLayout
		RelativeLayout.LayoutParams textLayoutContainerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textLayoutContainerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		textLayoutContainerLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		// The RelativeLayout rules only take effect because these params are set on textLayout
		// before it is added to relativeLayout.
		textLayout.setLayoutParams(textLayoutContainerLayoutParams);
		relativeLayout.addView(textLayout);

		// imageView
		imageView.setPadding((int) (0 * MNDisplay.scale), (int) (0 * MNDisplay.scale), (int) (12 * MNDisplay.scale), (int) (0 * MNDisplay.scale));
		// The image gets right padding only, which keeps it 12 scaled units clear of the right
		// edge.
		RelativeLayout.LayoutParams imageContainerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		imageContainerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		imageContainerLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		imageView.setLayoutParams(imageContainerLayoutParams);
		relativeLayout.addView(imageView);

		// add relativeLayout to cell
		LinearLayout.LayoutParams relativeLayoutLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// MATCH_PARENT on both axes makes the RelativeLayout span the whole cell, so the left and
		// right alignment rules reach opposite edges and vertical centring uses the full cell
		// height.
		this.addView(relativeLayout, relativeLayoutLayoutParams);
	}

}
