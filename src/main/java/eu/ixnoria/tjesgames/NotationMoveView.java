/*
 * Pairs a native node handle with a bold black label for one move. The label is not added to this
 * layout; the host view places it.
 */
package eu.ixnoria.tjesgames;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.ixnoria.lib.mnkit.MNDisplay;

public class NotationMoveView extends LinearLayout {

	/**
	 * Zero means no node is attached.
	 */
	public long node=0;
	public TextView label; 
	
	public NotationMoveView(Context context) {
		super(context);

		label=new TextView(context);
		label.setPadding(6,6,6,6);
		
		label.setTypeface(null,Typeface.BOLD);
		label.setTextColor(0xFF000000);
		// The size is in raw pixels, scaled by the display factor: 22 px at scale 1, 44 at scale
		// 2.
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX,MNDisplay.scale*22);
	}
}
