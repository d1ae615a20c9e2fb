/*
 * Accessory cell kept as a distinct type, with no added behaviour.
 */
package eu.ixnoria.tjesgames;

import android.content.Context;

import eu.ixnoria.lib.uikit.UITableViewAccessoryCell;

public class NotationHeaderTableViewCell extends UITableViewAccessoryCell {

	public NotationHeaderTableViewCell(Context context) {
		super(context);
	}
}
