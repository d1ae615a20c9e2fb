/*
 * Table cell laid out as a row, with a left column holding the title above a smaller detail line
 * and chatImageView pinned to the right edge. Both are centred vertically inside a RelativeLayout
 * that fills the cell. All sizes are scaled by MNDisplay.scale, so with a scale of 2 the 12-unit
 * side padding becomes 24 px and the title text 36 px.
 */
package eu.ixnoria.cloud;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import eu.ixnoria.lib.mnkit.MNDisplay;
import eu.ixnoria.lib.uikit.UITableViewCell;

public class CloudGamesTableViewCell extends UITableViewCell {
	/**
	 * Public so callers can set an image; the constructor only positions it and gives it right
	 * padding.
	 */
	public ImageView chatImageView;
	
	public CloudGamesTableViewCell(Context context) {
		 super(context);

		 setOrientation(LinearLayout.HORIZONTAL);
		 
		 chatImageView = new ImageView(context);
		    
		 RelativeLayout rl1 = new RelativeLayout(context);
			 LinearLayout ll1 = new LinearLayout(context);
			 ll1.setOrientation(LinearLayout.VERTICAL);	
				 // The title has only top padding and the detail line only bottom padding, so the
				 // pair shares one 7-unit margin above and below.
				 textLabel.setPadding((int)(12 * MNDisplay.scale), (int)(7 * MNDisplay.scale), (int)(12 * MNDisplay.scale), 0);
				 textLabel.setTextColor(Color.BLACK);
				 textLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18 * MNDisplay.scale);
				 android.widget.LinearLayout.LayoutParams clp11 = new android.widget.LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				 ll1.addView(textLabel, clp11);
				 detailTextLabel.setPadding((int)(12 * MNDisplay.scale), 0, (int)(12 * MNDisplay.scale), (int)(7 * MNDisplay.scale));
				 detailTextLabel.setTextColor(Color.BLACK);
				 detailTextLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12 * MNDisplay.scale);
				 android.widget.LinearLayout.LayoutParams clp22 = new android.widget.LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				 ll1.addView(detailTextLabel, clp22);
			 RelativeLayout.LayoutParams llp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			 llp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			 llp1.addRule(RelativeLayout.CENTER_VERTICAL);
		   ll1.setLayoutParams(llp1);
			 rl1.addView(ll1);
		
			 chatImageView.setPadding(0, 0, (int)(12 * MNDisplay.scale), 0);	
			 RelativeLayout.LayoutParams llp5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			 llp5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			 llp5.addRule(RelativeLayout.CENTER_VERTICAL);
		   chatImageView.setLayoutParams(llp5);
			 rl1.addView(chatImageView);
		 // MATCH_PARENT on both axes lets the RelativeLayout span the full row, which is what lets
		 // ALIGN_PARENT_RIGHT push the image to the far edge.
		 LinearLayout.LayoutParams ll1_lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		 addView(rl1, ll1_lp);
	}
}
