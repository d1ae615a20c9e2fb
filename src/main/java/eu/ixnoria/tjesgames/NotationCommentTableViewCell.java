/*
 * Table cell that shows its text in italics.
 */
package eu.ixnoria.tjesgames;

import android.content.Context;
import android.graphics.Typeface;

import eu.ixnoria.lib.uikit.UITableViewDefaultCell;

public class NotationCommentTableViewCell extends UITableViewDefaultCell {

	public NotationCommentTableViewCell(Context context) {
		super(context);
		
		// A null typeface keeps the current font family and applies only the italic style.
		textLabel.setTypeface(null,Typeface.ITALIC);
	}
}
