/*
 * Default cell kept as a distinct type, with no added behaviour.
 */
package eu.ixnoria.tjesgames;

import android.content.Context;

import eu.ixnoria.lib.uikit.UITableViewDefaultCell;

public class NotationResultTableViewCell extends UITableViewDefaultCell {

	public NotationResultTableViewCell(Context context) {
		super(context);
	}
}
