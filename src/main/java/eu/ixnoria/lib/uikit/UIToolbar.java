/*
 * Builds a toolbar strip. The constructor paints a grey base, lays a lighter panel over it and
 * adds an empty horizontal button row. setToolbarItems then refills that row, with flexible
 * spacers between the buttons.
 */
package eu.ixnoria.lib.uikit;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import eu.ixnoria.lib.mnkit.MNDisplay;

import java.util.ArrayList;

public class UIToolbar extends UIView
{
	private LinearLayout buttonView;

	public UIToolbar(Context context)
	{
		super(context);

		setBackgroundColor(0xffa3a3a3);

		GradientDrawable background = new GradientDrawable();
		background.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
		background.setColors(new int[]{ 0xffbecbdd, 0xff587397 });


		// light fill below a one pixel line of the toolbar background
		UIView topBorder = new UIView(context);
		topBorder.setBackgroundColor(0xffdddddd);
		UIView.setFrame(topBorder, 0, 1, MNDisplay.getWidth(), MNDisplay.toolbarHeight - 1);
		addSubview(topBorder);

		// buttonLayout
		buttonView = new LinearLayout(context);
		addSubview(buttonView);
	}

	/**
	 * Each call replaces all earlier items. A weight-1 spacer goes between each pair of
	 * consecutive items, so three items give button, space, button, space, button, and the spacers
	 * share any leftover row width equally. One item gets no spacer, and an empty list leaves the
	 * row empty.
	 */
	public void setToolbarItems(ArrayList<View> items)
	{
		// clear
		buttonView.removeAllViews();

		boolean firstButton = true;

		// buttons
		for (View button : items)
		{
			if (firstButton)
			{
				firstButton = false;
			}
			else
			{
				View space = new View(getContext());

				// WRAP_CONTENT on a bare View measures as zero, so the spacer's width comes only
				// from its weight.
				LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

				buttonLayoutParams.weight = 1;

				space.setLayoutParams(buttonLayoutParams);

				buttonView.addView(space);
			}

			buttonView.addView(button);
		}

	}
}
