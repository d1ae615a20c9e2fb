/*
 * Absolute-layout container that keeps a CGRect frame per view and copies it into
 * AbsoluteLayout.LayoutParams. Static overloads for several view types set position, centre, size
 * or the whole frame; each one updates the frame first and then rebuilds the layout params from
 * it. A few static helpers measure and draw text with a CGContextRef's paint and canvas.
 * onTouchEvent sends touch actions to overridable hooks and can start a 1000 ms long-press timer
 * that calls handleLongPress.
 */
package eu.ixnoria.lib.uikit;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import eu.ixnoria.lib.coregraphics.CGContextRef;
import eu.ixnoria.lib.coregraphics.CGPoint;
import eu.ixnoria.lib.coregraphics.CGRect;
import eu.ixnoria.lib.coregraphics.CGSize;

public class UIView extends AbsoluteLayout
{
	/**
	 * Position and size in the parent's coordinates, read by center and by the setters when they
	 * rebuild layout params. It becomes a new CGRect whenever setFrame runs.
	 */
	public CGRect frame;
	public CGContextRef context;
	/**
	 * When false, onTouchEvent returns false at once: no hooks run, no long-press timer starts,
	 * and the event is not consumed.
	 */
	public boolean userInteractionEnabled = true;
	/**
	 * Controls whether secondary pointer down and up events reach touchesBegan and touchesEnded.
	 */
	public boolean multipleTouchEnabled = false;
	public int tag = 0;

	/**
	 * Coordinates of the latest event, relative to this view, stored only while long-press
	 * handling is on. The runnable reads them when it fires. Since any move cancels it, they
	 * usually hold the down position.
	 */
	private int motionEventX;
	private int motionEventY;

	private boolean hasLongPressHandler = false;
	/**
	 * A no-argument Handler binds to the looper of the constructing thread, so views must be
	 * created on a looper thread; the long-press callback runs there.
	 */
	private Handler handler = new Handler();
	/**
	 * A single shared instance, so removeCallbacks in onTouchEvent removes exactly this pending
	 * long-press.
	 */
	private Runnable mLongPressed = new Runnable()
	{
		public void run()
		{
			handleLongPress(motionEventX, motionEventY);
		}
	};

	public UIView(Context context)
	{
		super(context);

		// A zero frame gives center and the partial setters a defined origin and size before any
		// setFrame call.
		frame = CGRect.Zero();
	}

	/**
	 * Returns the frame object itself, so it reports the origin in parent coordinates and changes
	 * made to it alter the stored frame. After a later setFrame it no longer tracks the view.
	 */
	public CGRect bounds() {
		return frame;
	}

	public boolean getHidden()
	{
		// Treats both INVISIBLE and GONE as hidden.
		return super.getVisibility() != View.VISIBLE;
	}

	public void setHidden(boolean v)
	{
		// INVISIBLE keeps the view's space in the layout, unlike GONE.
		super.setVisibility(v ? View.INVISIBLE : View.VISIBLE);
	}

	public void addSubview(View v)
	{
		// A null view is ignored. The child gets default layout params until a setter assigns a
		// frame.
		if (v != null)
		{ addView(v); }
	}

	public void removeSubview(View v)
	{
		if (v != null)
		{ removeView(v); }
	}

	public void setNeedsDisplay() { invalidate(); }

	///////////////////
	// setPosition   //
	///////////////////

	public static void setPosition(UIView v, float x, float y)
	{
		if (v != null)
		{
			// Keeps the current size and replaces only the origin; the layout params are then
			// rebuilt from the whole frame.
			v.frame.setOrigin(CGPoint.Make(x, y));

			// Arguments run width, height, x, y. Each float is truncated toward zero by the int
			// cast, so 10.7 becomes 10 and -0.5 becomes 0.
			AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
				(int) v.frame.size().x,
				(int) v.frame.size().y,
				(int) v.frame.origin().x,
				(int) v.frame.origin().y
			);

			v.setLayoutParams(layoutParams);
		}
	}

	public static void setPosition(UIImageView v, float x, float y)
	{
		if (v != null)
		{
			// Same as the UIView overload, for an image view's own frame field.
			v.frame.setOrigin(CGPoint.Make(x, y));

			AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
				(int) v.frame.size().x,
				(int) v.frame.size().y,
				(int) v.frame.origin().x,
				(int) v.frame.origin().y
			);

			v.setLayoutParams(layoutParams);
		}
	}

	public static void setPosition(UILabel v, float x, float y)
	{
		if (v != null)
		{
			// Same origin-only update for a label's frame.
			v.frame.setOrigin(CGPoint.Make(x, y));

			AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
				(int) v.frame.size().x,
				(int) v.frame.size().y,
				(int) v.frame.origin().x,
				(int) v.frame.origin().y
			);

			v.setLayoutParams(layoutParams);
		}
	}

	public static void setPosition(UITextView v, float x, float y)
	{
		if (v != null)
		{
			// Same origin-only update for a text view's frame, which starts as CGRect.Zero.
			v.frame.setOrigin(CGPoint.Make(x, y));

			AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
				(int) v.frame.size().x,
				(int) v.frame.size().y,
				(int) v.frame.origin().x,
				(int) v.frame.origin().y
			);

			v.setLayoutParams(layoutParams);
		}
	}

	public static void setPosition(UIView v, CGPoint point)
	{
		// point is read before any null check, so a null point throws even when v is null.
		setPosition(v, point.x, point.y);
	}

	public static void setPosition(UIImageView v, CGPoint point)
	{
		setPosition(v, point.x, point.y);
	}

	public static void setPosition(UILabel v, CGPoint point)
	{
		setPosition(v, point.x, point.y);
	}

	public static void setPosition(UITextView v, CGPoint point)
	{
		setPosition(v, point.x, point.y);
	}

	///////////////////

	///////////////////
	// center        //
	///////////////////

	public static CGPoint center(UIView v)
	{
		// The centre is origin plus half of the size: origin (10, 20) with size (100, 40) gives
		// (60, 40). A null view gives null.
		return v == null ? null
			: CGPoint.Make(
			v.frame.origin().x + v.frame.size().x / 2,
			v.frame.origin().y + v.frame.size().y / 2
		);
	}

	public static CGPoint center(UIImageView v)
	{
		// Same half-size arithmetic on an image view's frame.
		return v == null ? null
			: CGPoint.Make(
			v.frame.origin().x + v.frame.size().x / 2,
			v.frame.origin().y + v.frame.size().y / 2
		);
	}

	public static CGPoint center(UILabel v)
	{
		// Same half-size arithmetic on a label's frame.
		return v == null ? null
			: CGPoint.Make(
			v.frame.origin().x + v.frame.size().x / 2,
			v.frame.origin().y + v.frame.size().y / 2
		);
	}

	public static CGPoint center(UITextView v)
	{
		// Same half-size arithmetic on a text view's frame.
		return v == null ? null
			: CGPoint.Make(
			v.frame.origin().x + v.frame.size().x / 2,
			v.frame.origin().y + v.frame.size().y / 2
		);
	}

	public static void setCenter(UIView v, float x, float y)
	{
		if (v != null)
		{
			// Turns the requested centre into an origin by subtracting half the current size:
			// centre (60, 40) with size (100, 40) gives origin (10, 20). Set the size first, or
			// the origin lands on the centre point itself.
			x -= v.frame.size().x / 2;
			y -= v.frame.size().y / 2;

			v.frame.setOrigin(CGPoint.Make(x, y));

			AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
				(int) v.frame.size().x,
				(int) v.frame.size().y,
				(int) v.frame.origin().x,
				(int) v.frame.origin().y
			);

			v.setLayoutParams(layoutParams);
		}
	}

	public static void setCenter(UIImageView v, float x, float y)
	{
		if (v != null)
		{
			// Same centre-to-origin conversion for an image view.
			x -= v.frame.size().x / 2;
			y -= v.frame.size().y / 2;

			v.frame.setOrigin(CGPoint.Make(x, y));

			AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
				(int) v.frame.size().x,
				(int) v.frame.size().y,
				(int) v.frame.origin().x,
				(int) v.frame.origin().y
			);

			v.setLayoutParams(layoutParams);
		}
	}

	public static void setCenter(UILabel v, float x, float y)
	{
		if (v != null)
		{
			// Same centre-to-origin conversion for a label.
			x -= v.frame.size().x / 2;
			y -= v.frame.size().y / 2;

			v.frame.setOrigin(CGPoint.Make(x, y));

			AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
				(int) v.frame.size().x,
				(int) v.frame.size().y,
				(int) v.frame.origin().x,
				(int) v.frame.origin().y
			);

			v.setLayoutParams(layoutParams);
		}
	}

	public static void setCenter(UITextView v, float x, float y)
	{
		if (v != null)
		{
			// Same centre-to-origin conversion for a text view.
			x -= v.frame.size().x / 2;
			y -= v.frame.size().y / 2;

			v.frame.setOrigin(CGPoint.Make(x, y));

			AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
				(int) v.frame.size().x,
				(int) v.frame.size().y,
				(int) v.frame.origin().x,
				(int) v.frame.origin().y
			);

			v.setLayoutParams(layoutParams);
		}
	}

	public static void setCenter(UIView v, CGPoint point)
	{
		// point must be non-null even when v is null.
		setCenter(v, point.x, point.y);
	}

	public static void setCenter(UIImageView v, CGPoint point)
	{
		setCenter(v, point.x, point.y);
	}

	public static void setCenter(UILabel v, CGPoint point)
	{
		setCenter(v, point.x, point.y);
	}

	public static void setCenter(UITextView v, CGPoint point)
	{
		setCenter(v, point.x, point.y);
	}

	///////////////////

	///////////////////
	// setSize       //
	///////////////////

	public static void setSize(UIView v, float width, float height)
	{
		if (v != null)
		{
			// Keeps the current origin, so resizing grows right and down from the top-left corner,
			// not around the centre.
			v.frame.setSize(CGSize.Make(width, height));

			AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
				(int) v.frame.size().x,
				(int) v.frame.size().y,
				(int) v.frame.origin().x,
				(int) v.frame.origin().y
			);

			v.setLayoutParams(layoutParams);
		}
	}

	public static void setSize(UIImageView v, float width, float height)
	{
		if (v != null)
		{
			// Same size-only update for an image view.
			v.frame.setSize(CGSize.Make(width, height));

			AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
				(int) v.frame.size().x,
				(int) v.frame.size().y,
				(int) v.frame.origin().x,
				(int) v.frame.origin().y
			);

			v.setLayoutParams(layoutParams);
		}
	}

	public static void setSize(UILabel v, float width, float height)
	{
		if (v != null)
		{
			// Same size-only update for a label.
			v.frame.setSize(CGSize.Make(width, height));

			AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
				(int) v.frame.size().x,
				(int) v.frame.size().y,
				(int) v.frame.origin().x,
				(int) v.frame.origin().y
			);

			v.setLayoutParams(layoutParams);
		}
	}

	public static void setSize(UITextView v, float width, float height)
	{
		if (v != null)
		{
			// Same size-only update for a text view.
			v.frame.setSize(CGSize.Make(width, height));

			AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
				(int) v.frame.size().x,
				(int) v.frame.size().y,
				(int) v.frame.origin().x,
				(int) v.frame.origin().y
			);

			v.setLayoutParams(layoutParams);
		}
	}

	public static void setSize(UIView v, CGSize size)
	{
		// size must be non-null even when v is null.
		setSize(v, size.x, size.y);
	}

	public static void setSize(UIImageView v, CGSize size)
	{
		setSize(v, size.x, size.y);
	}

	public static void setSize(UILabel v, CGSize size)
	{
		setSize(v, size.x, size.y);
	}

	public static void setSize(UITextView v, CGSize size)
	{
		setSize(v, size.x, size.y);
	}

	///////////////////

	///////////////////
	// setFrame      //
	///////////////////

	public static void setFrame(View v, float x, float y, float width, float height)
	{
		// For plain views with no frame field, only layout params are set. Overload resolution
		// picks the more specific typed overloads below for UIView and the other listed types, so
		// their frames stay in sync.
		if (v != null)
		{
			AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
				(int) width,
				(int) height,
				(int) x,
				(int) y
			);

			v.setLayoutParams(layoutParams);
		}
	}

	public static void setFrame(UIView v, float x, float y, float width, float height)
	{
		if (v != null)
		{
			// Replaces the frame with a new CGRect instead of changing the old one.
			v.frame = CGRect.Make(x, y, width, height);

			AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
				(int) v.frame.size().x,
				(int) v.frame.size().y,
				(int) v.frame.origin().x,
				(int) v.frame.origin().y
			);

			v.setLayoutParams(layoutParams);
		}
	}

	public static void setFrame(UIImageView v, float x, float y, float width, float height)
	{
		if (v != null)
		{
			// Same whole-frame replacement for an image view.
			v.frame = CGRect.Make(x, y, width, height);

			AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
				(int) v.frame.size().x,
				(int) v.frame.size().y,
				(int) v.frame.origin().x,
				(int) v.frame.origin().y
			);

			v.setLayoutParams(layoutParams);
		}
	}

	public static void setFrame(UILabel v, float x, float y, float width, float height)
	{
		if (v != null)
		{
			// Same whole-frame replacement for a label.
			v.frame = CGRect.Make(x, y, width, height);

			AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
				(int) v.frame.size().x,
				(int) v.frame.size().y,
				(int) v.frame.origin().x,
				(int) v.frame.origin().y
			);

			v.setLayoutParams(layoutParams);
		}
	}

	public static void setFrame(UITextView v, float x, float y, float width, float height)
	{
		if (v != null)
		{
			// Same whole-frame replacement for a text view.
			v.frame = CGRect.Make(x, y, width, height);

			AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
				(int) v.frame.size().x,
				(int) v.frame.size().y,
				(int) v.frame.origin().x,
				(int) v.frame.origin().y
			);

			v.setLayoutParams(layoutParams);
		}
	}

	public static void setFrame(UIButton v, float x, float y, float width, float height)
	{
		if (v != null)
		{
			// Same whole-frame replacement for a button's frame field.
			v.frame = CGRect.Make(x, y, width, height);

			AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
				(int) v.frame.size().x,
				(int) v.frame.size().y,
				(int) v.frame.origin().x,
				(int) v.frame.origin().y
			);

			v.setLayoutParams(layoutParams);
		}
	}

	public static void setFrame(UITableView v, float x, float y, float width, float height)
	{
		if (v != null)
		{
			// Same whole-frame replacement for a table view's frame field.
			v.frame = CGRect.Make(x, y, width, height);

			AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
				(int) v.frame.size().x,
				(int) v.frame.size().y,
				(int) v.frame.origin().x,
				(int) v.frame.origin().y
			);

			v.setLayoutParams(layoutParams);
		}
	}

	public static void setFrame(UIView v, CGRect rect)
	{
		// Unpacks rect into origin and size; a null rect throws before v is checked.
		setFrame(v, rect.origin().x, rect.origin().y, rect.size().x, rect.size().y);
	}

	public static void setFrame(UIImageView v, CGRect rect)
	{
		setFrame(v, rect.origin().x, rect.origin().y, rect.size().x, rect.size().y);
	}

	public static void setFrame(UILabel v, CGRect rect)
	{
		setFrame(v, rect.origin().x, rect.origin().y, rect.size().x, rect.size().y);
	}

	public static void setFrame(UITextView v, CGRect rect)
	{
		setFrame(v, rect.origin().x, rect.origin().y, rect.size().x, rect.size().y);
	}

	public static void setFrame(UIButton v, CGRect rect)
	{
		setFrame(v, rect.origin().x, rect.origin().y, rect.size().x, rect.size().y);
	}

	public static void setFrame(UITableView v, CGRect rect)
	{
		setFrame(v, rect.origin().x, rect.origin().y, rect.size().x, rect.size().y);
	}

	public void bringSubviewToFront(View v)
	{
		// bringToFront reorders v within its own parent, which need not be this view.
		if (v != null)
		{ v.bringToFront(); }
	}

	///////////////////

	public static CGSize sizeWithFont(CGContextRef context, String string, UIFont font)
	{
		// Sets the text size on the context's shared paint, and it stays set for later drawing
		// with that paint. string and font must be non-null.
		context.paint.setTextSize(font.size);

		Rect bounds = new Rect();

		context.paint.getTextBounds(string, 0, string.length(), bounds);

		// The values come from getTextBounds, which measures from the drawing origin on the
		// baseline: bounds.right is the width component and bounds.top the vertical one.
		return CGSize.Make(bounds.right, bounds.top);
	}

	public static void drawAtPoint_withFont(CGContextRef context, String string, CGPoint point, UIFont font)
	{
		context.paint.setTextSize(font.size);
		// Canvas.drawText treats point.y as the text baseline, not the top of the text.
		context.canvas.drawText(string, 0, string.length(), point.x, point.y, context.paint);
	}

	public void setHasLongPressHandler(boolean hasLongPressHandler)
	{
		// Turning this off stops new timers from starting but does not remove one already posted.
		this.hasLongPressHandler = hasLongPressHandler;
	}

	/**
	 * Empty hooks for subclasses. onTouchEvent calls them only while userInteractionEnabled is
	 * true.
	 */
	protected void touchesBegan(MotionEvent motionEvent) { }
	protected void touchesMoved(MotionEvent motionEvent) { }
	protected void touchesEnded(MotionEvent motionEvent) { }
	protected void touchesCancelled(MotionEvent motionEvent) { }

	/**
	 * Runs on the handler's thread with coordinates relative to this view.
	 */
	protected void handleLongPress(int x, int y) { }

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent)
	{
		if (!userInteractionEnabled)
		{ return false; }

		if (hasLongPressHandler)
		{
			motionEventX = (int) motionEvent.getX();
			motionEventY = (int) motionEvent.getY();

			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
			{
				// Fires after 1000 ms unless a move, up or cancel event arrives first. Any move,
				// even a tiny one, cancels it.
				handler.postDelayed(mLongPressed, 1000);
			}
			// Uses the unmasked getAction, so secondary pointer events carry index bits and match
			// none of these tests: a second finger neither starts nor cancels the timer, though it
			// does update the stored coordinates.
			if (motionEvent.getAction() == MotionEvent.ACTION_MOVE || motionEvent.getAction() == MotionEvent.ACTION_UP
					|| motionEvent.getAction() == MotionEvent.ACTION_CANCEL)
			{
				handler.removeCallbacks(mLongPressed);
			}
		}

		// Masking removes the pointer index, so pointer down and up match below whatever finger
		// caused them.
		int action = motionEvent.getActionMasked();

		switch (action)
		{

			case MotionEvent.ACTION_MOVE:
				touchesMoved(motionEvent);
				break;

			case MotionEvent.ACTION_UP:
				touchesEnded(motionEvent);
				break;

			case MotionEvent.ACTION_CANCEL:
				touchesCancelled(motionEvent);
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				// With multiple touch off, a second finger triggers no hook.
				if (!multipleTouchEnabled)
				{ break; }

			// a further pointer going down is handled like the first one when multiple touch is enabled
			case MotionEvent.ACTION_DOWN:
				touchesBegan(motionEvent);
				break;

			case MotionEvent.ACTION_POINTER_UP:
				// With multiple touch off, lifting a secondary finger is ignored; the final
				// ACTION_UP still calls touchesEnded.
				if (multipleTouchEnabled)
				{ touchesEnded(motionEvent); }
				break;

			default:
				;
		}

		// Consumes every event while interaction is enabled, including actions without a hook, so
		// later events of the same gesture keep arriving here after ACTION_DOWN.
		return true;
	}

}
