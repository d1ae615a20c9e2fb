package eu.ixnoria.lib.uikit;

import android.content.Context;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import eu.ixnoria.lib.coregraphics.CGRect;

/**
 * A list that shows the sections of its data source and hands row taps and swipe menu taps to
 * its delegate. Only rows the data source enables for swiping get a swipe menu.
 */
public class UITableView extends SwipeMenuListView {

	public CGRect frame;
	public UITableViewDataSource dataSource;
	public UITableViewDelegate delegate;

	public UITableView(Context context) {
		super(context);
		frame = CGRect.Zero();
		// Lets text fields in cells take focus.
		setItemsCanFocus(true);
		setOnMenuItemClickListener(new OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				return delegate != null && delegate.onMenuItemClick(position, menu, index);
			}
		});
		setOnMenuStateChangeListener(new OnMenuStateChangeListener() {
			@Override
			public void onMenuOpen(int position) {
				if (delegate != null) delegate.onSwipeMenuOpen();
			}

			@Override
			public void onMenuClose(int position) {
				if (delegate != null) delegate.onSwipeMenuClose();
			}
		});
	}

	public void setDataSource(UITableViewDataSource dataSource) {
		this.dataSource = dataSource;
		setAdapter(dataSource);
	}

	public void setDelegate(UITableViewDelegate delegate) {
		this.delegate = delegate;
		delegate.tableView = this;
		setOnItemClickListener(delegate);
	}

	/**
	 * Only notifies the list, which rebuilds its rows at the next layout, so it may be called
	 * while the data source is being asked for its counts.
	 */
	public void reloadData() {
		smoothCloseMenu();
		if (dataSource != null) dataSource.notifyDataSetChanged();
	}

	/**
	 * The creator is asked only for rows of type 2 (see UITableViewDataSource).
	 */
	@Override
	public void setMenuCreator(final SwipeMenuCreator creator) {
		super.setMenuCreator(new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				if (menu.getViewType() == 2) creator.create(menu);
			}
		});
	}
}
