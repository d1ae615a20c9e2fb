/*
 * An ImageView with a public tag, a frame that starts at CGRect.Zero(), and helpers for image,
 * size, hiding and alpha.
 */
package eu.ixnoria.lib.uikit;

import android.content.Context;
import android.widget.ImageView;

import eu.ixnoria.lib.coregraphics.CGRect;

public class UIImageView extends ImageView {
	public int tag = 0;
	public CGRect frame;

	public UIImageView(Context context) {
		super(context);
		frame = CGRect.Zero();
	}

	public UIImageView(Context context, int resId) {
		super(context);
		super.setImageResource(resId);
		frame = CGRect.Zero();
	}
	
	public void setImageResource(int resId, int width, int height) {
		super.setImageResource(resId);
		UIView.setSize(this, width, height);
	}
	
	public void setImage(int resId) {
		super.setImageResource(resId);
	}
	
	public void setHidden(boolean hidden) {
		// Hiding uses INVISIBLE, so the view keeps its layout space.
		super.setVisibility(hidden ? INVISIBLE : VISIBLE);
	}
	
	public void setAlpha(float alpha) {
		// Overrides the view-level alpha so that only the image alpha changes; 0.5 gives 127.
		super.setImageAlpha((int)(255.0f * alpha));
	}
}
