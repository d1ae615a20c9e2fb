/*
 * A TextView with helpers for font, line count, alignment, hiding and a 90-degree turn, keeping a
 * frame that starts at CGRect.Zero(). rotate() reads its size from that frame field, not from the
 * laid-out view. Every touch is consumed, and lifting a finger calls handleClick().
 */
package eu.ixnoria.lib.uikit;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import eu.ixnoria.lib.coregraphics.CGPoint;
import eu.ixnoria.lib.coregraphics.CGRect;

public class UILabel extends TextView {

	public UIFont font;
	protected int width;
	protected int height;
	public CGRect frame;

	public int tag = 0;

	public UILabel(Context context) {
		super(context);
		frame = CGRect.Zero();
	}
	
	public void setHidden(boolean hidden) {
		super.setVisibility(hidden ? INVISIBLE : VISIBLE);
	}
	
	public void setFont(UIFont f) {
		font = f;
		super.setTypeface(font.typeface);
		// The font size is applied in raw pixels, not scaled sp.
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, font.size);
	}
	
	public void setNumberOfLines(int num) {
		// 0 is treated as no limit and mapped to 999 lines.
		super.setMaxLines(num == 0 ? 999 : num);
	}

	// 0 = left, 1 = center, 2 = right
	public void setTextAlignment(int alignment) {
		switch(alignment) {
		case 0:
			super.setGravity(Gravity.LEFT);
			break;
		case 1:
			super.setGravity(Gravity.CENTER);
			break;
		case 2:
			super.setGravity(Gravity.RIGHT);
			break;
		default:
			// Any other value leaves the gravity unchanged.
			break;
		}
	}

	public void rotate(boolean orientationUp) {

		CGPoint center = UIView.center(this);

	    float width = frame.size().width();
	    float height = frame.size().height();

	    // Swaps width and height around the same center. A 200 by 40 frame centered at 100, 20
	    // becomes a 40 by 200 box at 80, -80.
	    float xPos = center.x - (height/2.0f);
	    float yPos = center.y - (width/2.0f);

	    UIView.setFrame(this, xPos, yPos, height, width);

	    this.setRotation(orientationUp ? 90.0f : -90.0f);
	}
	
	/**
	 * An empty hook called when a touch is released; subclasses override it.
	 */
	public void handleClick() {}
	
	public boolean onTouchEvent(MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_UP:
		     handleClick();
		     break;
		   default:
		     break;
		}
		// Returning true for every action keeps the touch stream on this view, so it receives the
		// later ACTION_UP.
		return true;
	}
}
