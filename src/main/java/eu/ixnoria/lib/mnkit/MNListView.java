package eu.ixnoria.lib.mnkit;

import android.content.Context;
import android.widget.ListView;

import eu.ixnoria.lib.uikit.UITableView;

/**
 *
 * A ListView that holds a reference to a UITableView
 */

public class MNListView extends ListView {

	/**
	 * This is set by the owner and stays null until it is assigned.
	 */
	public UITableView tableView;

    /**
     * Constructor
     * @param context
     */
	public MNListView(Context context) {
		super(context);
	}

} //public class MNListView extends ListView
