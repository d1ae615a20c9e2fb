/*
 * Builds toolbar-style buttons. The static factories return plain transparent text Buttons for
 * back, a few system items or a free title. UIBarButtonItem itself is a transparent image button
 * whose image alpha follows its enabled state. space() makes a disabled, unfocusable item that
 * only takes up room.
 */
package eu.ixnoria.lib.uikit;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.ImageButton;

public class UIBarButtonItem extends ImageButton {

	public enum SystemItem {
		DONE, CANCEL, EDIT, SAVE, ADD, UIBarButtonSystemItemFlexibleSpace, UIBarButtonSystemItemFixedSpace,
		UIBarButtonSystemItemCompose, UIBarButtonSystemItemReply, UIBarButtonSystemItemAction,
		UIBarButtonSystemItemOrganize, UIBarButtonSystemItemBookmarks, UIBarButtonSystemItemSearch,
		UIBarButtonSystemItemRefresh, UIBarButtonSystemItemStop, UIBarButtonSystemItemCamera,
		UIBarButtonSystemItemTrash, UIBarButtonSystemItemPlay, UIBarButtonSystemItemPause,
		UIBarButtonSystemItemRewind, UIBarButtonSystemItemFastForward, UIBarButtonSystemItemUndo,
		UIBarButtonSystemItemRedo, UIBarButtonSystemItemPageCurl
	}

	public UIBarButtonItem(Context context) {
		super(context);
		this.setBackgroundColor(Color.TRANSPARENT);
		// Starts at the enabled image alpha of 0.6.
		this.setEnableAlpha(true);
	}

	public static Button backButton(Context context) {
		Button btn = new Button(context);
		btn.setBackgroundColor(Color.TRANSPARENT);
		btn.setText("Back");
		return btn;
	}

	public static Button systemItem(Context context, SystemItem item) {
		Button btn = new Button(context);
		btn.setBackgroundColor(Color.TRANSPARENT);
		switch (item) {
		case CANCEL:
			btn.setText("Cancel");
			break;
		case DONE:
			btn.setText("Done");
			break;
		case EDIT:
			btn.setText("Edit");
			break;
		case SAVE:
			btn.setText("Save");
			break;
		// Only CANCEL, DONE, EDIT and SAVE get a label; every other SystemItem yields a
		// transparent button with no text.
		default:
			break;
		}
		return btn;
	}

	public static Button titleButton(Context context, String title) {
		Button btn = new Button(context);
		btn.setBackgroundColor(Color.TRANSPARENT);
		btn.setText(title);
		return btn;
	}
	
	public static UIBarButtonItem space(Context context) {
		UIBarButtonItem btn = new UIBarButtonItem(context);
		btn.setEnabled(false);
		btn.setFocusable(false);
		btn.setFocusableInTouchMode(false);
		// Keeps the spacer out of accessibility.
		btn.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
		return btn;
	}
	
	public void setEnableAlpha(boolean enabled) {
		// Enabled maps to 0.6 and disabled to 0.3 of full opacity, and the cast truncates: 255 *
		// 0.6 gives 153 and 255 * 0.3 gives 76.
		float alphaF = enabled ? 0.6f : 0.3f;
		int alpha = (int)(255.0f * alphaF);
		this.setImageAlpha(alpha);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		// Sets the image alpha before the base class records the state, so the disabled spacer
		// from space() is drawn at 0.3.
		this.setEnableAlpha(enabled);
		super.setEnabled(enabled);
	}
}
