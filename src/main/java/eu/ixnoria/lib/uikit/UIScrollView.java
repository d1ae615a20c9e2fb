package eu.ixnoria.lib.uikit;

import android.content.Context;
import android.widget.ScrollView;

/**
 * A vertical scroll container for one child.
 */
public class UIScrollView extends ScrollView {

	public UIScrollView(Context context) {
		super(context);
		setFillViewport(true);
	}
}
