/*
 * A transparent button, and optionally a menu item icon, showing which of two images matches the
 * value from JNI.side. Taps go to the delegate through handleTouch. setSide reads the side again
 * and updates both the button and the menu item.
 */
package eu.ixnoria.tjesgames;

import android.content.Context;
import android.graphics.Color;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import eu.ixnoria.tjesgamesfrysk.JNI;
import eu.ixnoria.tjesgamesfrysk.R;

public class PtmItem {

	public PtmDelegate delegate;
	public MenuItem menuItem;

	public ImageButton imageButton;
	/**
	 * Indexed by JNI.side, so a side other than 0 or 1 throws ArrayIndexOutOfBoundsException.
	 */
	private int[] ptmImage = new int[2];

	public PtmItem(Context context) {

		ptmImage[0] = R.drawable.ptm_white;
		ptmImage[1] = R.drawable.ptm_black;

		// The side is read once here. Later changes appear only after setSide is called.
		int side = JNI.side();
		ImageButton b = new ImageButton(context);
		imageButton = b;
		b.setBackgroundColor(Color.TRANSPARENT);
		b.setImageResource(ptmImage[side]);
		b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleTouch();
			}
		});

		// Until the owner sets a delegate, taps do nothing.
		delegate = null;
	}
	
	public void setSide() {
		int side = JNI.side();
		imageButton.setImageResource(ptmImage[side]);
		// menuItem stays optional: without it only the button image is updated.
		if (menuItem != null) {
			menuItem.setIcon(ptmImage[side]);
		}
	}

	public void handleTouch() {
		if (delegate != null)
			delegate.actionPtm();
	}
}
