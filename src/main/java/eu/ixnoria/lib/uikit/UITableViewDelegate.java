/*
 * Converts a flat list position from a UITableView into a section and row index path, then passes
 * it to subclass callbacks for row taps and swipe-menu taps. Both conversions walk the sections in
 * order. A section uses one slot for its header when its headers entry is non-null, then one slot
 * per cell. Taps on a header slot are dropped.
 */
package eu.ixnoria.lib.uikit;

import android.view.View;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenu;

import eu.ixnoria.lib.foundation.NSIndexPath;

public abstract class UITableViewDelegate implements AdapterView.OnItemClickListener
{
	public UITableView tableView;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		UITableView tableView = (UITableView) parent;

		// Example: section 0 has a header and 3 cells, section 1 has a header. Position 5 becomes
		// 4 after the header, 1 after the cells, then 0 after the next header, which gives row 0
		// of section 1.
		for (int section = 0; ; ++section)
		{
			if (tableView.dataSource.headers[section] != null)
			{
				// the header row itself was clicked
				if (position == 0)
				{
					return;
				}

				position -= 1;
			}

			if (position < tableView.dataSource.cells[section])
			{
				NSIndexPath indexPath = NSIndexPath.indexPathForRow_inSection(position, section);

				didSelectRowAtIndexPath(tableView, view, indexPath);

				return;
			}

			position -= tableView.dataSource.cells[section];
		}
	}

	abstract public void didSelectRowAtIndexPath(UITableView tableView, View view, NSIndexPath indexPath);

	public void onSwipeMenuOpen()
	{
	}

	public void onSwipeMenuClose()
	{
	}

	/**
	 * Reads the tableView field rather than an adapter argument, so that field must be assigned
	 * before any menu is used. Every handled position returns false.
	 */
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {


		for (int section = 0; ; ++section)
		{
			if (tableView.dataSource.headers[section] != null)
			{
				// the header row itself was selected
				if (position == 0)
				{
					return false;
				}

				position -= 1;
			}

			if (position < tableView.dataSource.cells[section])
			{
				NSIndexPath indexPath = NSIndexPath.indexPathForRow_inSection(position, section);

				didSelectSwipeMenuAtIndexPath(tableView, indexPath, index);

				return false;
			}

			position -= tableView.dataSource.cells[section];
		}

	}


	public void didSelectSwipeMenuAtIndexPath(UITableView tableView, NSIndexPath indexPath, int index)
	{

	}

}
