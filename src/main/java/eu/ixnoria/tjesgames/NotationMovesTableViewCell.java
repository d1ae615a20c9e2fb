/*
 * One horizontal row of notation: a move number, then White's move and then Black's move. Only the
 * labels of the two move views are added to the row; the move view objects stay reachable through
 * the public fields, so callers can read the node behind each label.
 */
package eu.ixnoria.tjesgames;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.ixnoria.lib.mnkit.MNDisplay;
import eu.ixnoria.lib.uikit.UITableViewCell;

public class NotationMovesTableViewCell extends UITableViewCell {

	public TextView numberTextLabel;
	public NotationMoveView whiteView;
	public NotationMoveView blackView;

	public NotationMovesTableViewCell(Context context) {
		super(context);
		
		setOrientation(LinearLayout.HORIZONTAL);
		
		numberTextLabel=new TextView(context);
		whiteView=new NotationMoveView(context);
		blackView=new NotationMoveView(context);
		
		// The wider left padding indents the number from the cell edge.
		numberTextLabel.setPadding(18,6,6,6);
		
		numberTextLabel.setTypeface(null,Typeface.BOLD);
		numberTextLabel.setTextColor(0xFF000000);
		numberTextLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,MNDisplay.scale*22);
		
		// Each child sizes to its own text, so column widths differ from row to row.
		LinearLayout.LayoutParams params_0=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(numberTextLabel,params_0);

		LinearLayout.LayoutParams params_1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		// The move view's label is added directly; the move view itself is never attached to this
		// row.
		addView(whiteView.label,params_1);

		LinearLayout.LayoutParams params_2=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(blackView.label,params_2);
	}
}
