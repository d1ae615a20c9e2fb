package eu.ixnoria.lib.uikit;

import android.os.Bundle;
import android.widget.RelativeLayout;

import eu.ixnoria.lib.mnkit.MNTextOverlay;

/**
 * A screen whose view holds a table filling it. Subclasses call setContentView themselves after
 * super.onCreate.
 */
public class UITableViewController extends UIViewController {

	public UITableView tableView;
	public UITableViewController uitvc_this;

	private MNTextOverlay overlay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uitvc_this = this;
		tableView = new UITableView(this);
		view.addView(tableView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Text shown over the table while it has no rows.
	 */
	public void setOverlayText(int resId) {
		if (overlay == null) {
			overlay = new MNTextOverlay(this);
			view.addView(overlay, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		}
		overlay.setText(getString(resId));
		updateOverlay();
	}

	public void updateOverlay() {
		if (overlay != null) overlay.setHidden(tableView.dataSource != null && tableView.dataSource.getCount() > 0);
	}
}
