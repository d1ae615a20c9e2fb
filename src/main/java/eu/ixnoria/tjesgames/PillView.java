/*
 * Draws a fully rounded rectangle, a pill, filling frame in the public color. Straight top and
 * bottom edges run between two half circles whose radius is half the height. Example: 100 by 40
 * gives radius 20, straight edges from x 20 to 80, and caps centered at (20, 20) and (80, 20).
 */
package eu.ixnoria.tjesgames;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import eu.ixnoria.lib.coregraphics.CGContext;
import eu.ixnoria.lib.coregraphics.CGContextRef;
import eu.ixnoria.lib.coregraphics.CGMutablePathRef;
import eu.ixnoria.lib.coregraphics.CGPath;
import eu.ixnoria.lib.uikit.UIView;

public class PillView extends UIView {

	public int color;
	private Paint paint;

	public PillView(Context context) {
		super(context);
		setBackgroundColor(Color.TRANSPARENT);

		paint = new Paint();
		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		context = new CGContextRef(canvas, paint);

		float w = frame.size().x; 
		float h = frame.size().y;
		float r = h / 2;

		CGMutablePathRef path = CGPath.CreateMutable();
		CGPath.MoveToPoint(path, null, r, 0);
		CGPath.AddLineToPoint(path, null, w -r, 0);
		// Right cap going from the top point at 1.5π to the bottom at 0.5π.
		CGPath.AddArc(path, null, w -r, h/2, r, (float)(1.5f *Math.PI), (float)(0.5f *Math.PI), false);
		CGPath.AddLineToPoint(path, null, r, h);
		// Left cap going from the bottom back to the top, which closes the outline.
		CGPath.AddArc(path, null, r, h/2, r, (float)(0.5f *Math.PI), (float)(1.5f *Math.PI), false);
		CGPath.CloseSubpath(path);
		CGContext.AddPath(context, path);
		CGPath.Release(path);	
		
		// The color is set just before the fill, so changing color and redrawing repaints the
		// whole shape.
		CGContext.SetFillColorWithColor(context, color);
		CGContext.FillPath(context);
	}
}
