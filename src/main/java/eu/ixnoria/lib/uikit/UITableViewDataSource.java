package eu.ixnoria.lib.uikit;

import android.view.View;
import android.view.ViewGroup;

import eu.ixnoria.lib.foundation.NSIndexPath;
import eu.ixnoria.lib.mnkit.MNMatrixViewDataSource;

/**
 * The sections flattened into list rows as in MNMatrixViewDataSource. Row types: 0 a cell, 1 a
 * header, 2 a cell that may show a swipe menu.
 */
public abstract class UITableViewDataSource extends MNMatrixViewDataSource {

	public boolean isSwipeEnabledRowAtIndexPath(NSIndexPath indexPath) {
		return false;
	}

	/**
	 * The section and row at a list position, or null for a header. getCount must have run.
	 */
	public NSIndexPath indexPathForPosition(int position) {
		for (int section = 0; ; section++) {
			if (headers[section] != null) {
				if (position == 0) return null;
				position--;
			}
			if (position < cells[section]) return NSIndexPath.indexPathForRow_inSection(position, section);
			position -= cells[section];
		}
	}

	@Override
	public int getItemViewType(int position) {
		NSIndexPath indexPath = indexPathForPosition(position);
		if (indexPath == null) return 1;
		return isSwipeEnabledRowAtIndexPath(indexPath) ? 2 : 0;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Headers are not tappable.
	 */
	@Override
	public boolean isEnabled(int position) {
		return indexPathForPosition(position) != null;
	}

	/**
	 * A list cannot show a null cell, so an empty view stands in for it.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		return view != null ? view : new View(parent.getContext());
	}
}
