/*
 * Adapts a sectioned, table-style data source to an Android adapter by flattening its sections
 * into one list of positions. Each section contributes an optional header position followed by its
 * rows. getCount() computes and caches the header titles and row counts for every section.
 * getItemViewType() and getView() walk those cached arrays, so getCount() must run before either
 * of them.
 */
package eu.ixnoria.lib.mnkit;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import eu.ixnoria.lib.foundation.NSIndexPath;
import eu.ixnoria.lib.uikit.UITableViewHeader;

/**
 *
 * iOS styled UITableViewDataSource implementation
 *
 */

public abstract class MNMatrixViewDataSource extends BaseAdapter {

	@SuppressWarnings("unused")
	private byte baseAdapterMarker;
	@SuppressWarnings("unused")
	private byte listAdapterMarker;
	@SuppressWarnings("unused")
	private byte adapterMarker;

	public int numberOfSectionsInTableView() {
		return 1;
	} //public int numberOfSectionsInTableView()

	public String titleForHeaderInSection(int section) { return null; } //public String titleForHeaderInSection(int section)

	/**
	 * Subclasses supply the row count of each section and build each row's view from its index
	 * path.
	 */
	public abstract int numberOfRowsInSection(int section);

	public abstract View cellForRowAtIndexPath(NSIndexPath indexPath);

    public int[] cells;
    public String[] headers;

    @Override
    public boolean hasStableIds() {
        return false;
    } //public boolean hasStableIds()

    @Override
    public boolean isEmpty() {
        // Calling getCount() here also refreshes the cached section arrays.
        return getCount() == 0;
    } //public boolean isEmpty()

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    } //public boolean areAllItemsEnabled()

    @Override
    public boolean isEnabled(int position) {
        return true;
    } //public boolean isEnabled(int position)

    @Override
    public int getCount() {
        // Example: one section titled "A" with 3 rows gives a count of 4, headers ["A"] and cells
        // [3].
        int numberOfSections = numberOfSectionsInTableView();
        headers = new String[numberOfSections];
        cells = new int[numberOfSections];
        int count = 0;
        for (int section = 0; section < numberOfSections; section++) {
            headers[section] = titleForHeaderInSection(section);
            if (headers[section] != null) {
                ++count;
            }
            cells[section] = numberOfRowsInSection(section);
            count += cells[section];
        }
        return count;
    } //public int getCount()

    @Override
    public Object getItem(int position) {
        return position;
    } //public Object getItem(int position)

    @Override
    public long getItemId(int position) {
        return position;
    } //public long getItemId(int position)

    @Override
    public int getItemViewType(int position) {
        // Positions must be below getCount(), because the loop has no other exit. Returns 1 for a
        // header and 0 for a row, matching getViewTypeCount().
        int section = 0;
        for (; ; ) {
            if (headers[section] != null) {
                if (position == 0) {
                    return 1;
                }
                position--;
            }
            if (position < cells[section]) {
                return 0;
            }
            position -= cells[section];
            section++;
        }
    } //public int getItemViewType(int position)

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // With the example above, position 0 builds the header. Position 2 drops by one for the
        // header, is below 3, and becomes row 1 of section 0.
        int section = 0;

        for (; ; ) {
            if (headers[section] != null) {
                if (position == 0) {
                    // A new view is made on each call; convertView is not reused.
                    UITableViewHeader header = new UITableViewHeader(parent.getContext());
                    header.setText(headers[section]);
                    return header;
                }
                position--;
            }
            if (position < cells[section]) {
                NSIndexPath indexPath = NSIndexPath.indexPathForRow_inSection(position, section);
                return cellForRowAtIndexPath(indexPath);
            }
            position -= cells[section];
            section++;
        }
    } //public View getView(int position, View convertView, ViewGroup parent)

    @Override
    public int getViewTypeCount() {
        return 2;
    } //public int getViewTypeCount()
} // public abstract class MNMatrixViewDataSource extends BaseAdapter
