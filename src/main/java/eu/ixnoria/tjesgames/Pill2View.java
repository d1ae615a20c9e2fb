/*
 * Draws a pill shape in one fill color, cut into a left cap and a right part with a thin unpainted
 * strip between them. The left part is a half disc plus a 39-unit rectangle. The right part starts
 * at 40 units and runs to a rounded right end, leaving a 1-unit gap. The shape is taken from
 * frame, and the radius is half its height.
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
import eu.ixnoria.lib.mnkit.MNDisplay;
import eu.ixnoria.lib.uikit.UIView;

public class Pill2View extends UIView {

	public int color;
	private Paint paint;

	public Pill2View(Context context) {
		super(context);
		setBackgroundColor(Color.TRANSPARENT);

		paint = new Paint();
		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A new drawing context is made on each draw, wrapping the Canvas passed in and the shared
		// antialiased paint.
		context = new CGContextRef(canvas, paint);

		float w = frame.size().x; 
		float h = frame.size().y;
		float r = h / 2;
		// Width of the straight part of the left cap, scaled by MNDisplay.scale.
		float dx = 39 *MNDisplay.scale;

		// left
		CGContext.SetFillColorWithColor(context, color);
		
		CGMutablePathRef path = CGPath.CreateMutable();
		CGPath.MoveToPoint(path, null, r, 0);
		CGPath.AddLineToPoint(path, null, r +dx, 0);
		CGPath.AddLineToPoint(path, null, r +dx, h);
		CGPath.AddLineToPoint(path, null, r, h);
		// Left half circle around (r, h/2), going from the bottom point at 0.5π to the top point
		// at 1.5π. It closes the cap back to its start.
		CGPath.AddArc(path, null, r, h/2, r, (float)(0.5f *Math.PI), (float)(1.5f *Math.PI), false);
		CGPath.CloseSubpath(path);
		CGContext.AddPath(context, path);
		// The path has already been added to the context, so it can be released before the fill.
		CGPath.Release(path);	
		CGContext.FillPath(context);
		
		// right
		dx = 40 *MNDisplay.scale;

		path = CGPath.CreateMutable();
		CGPath.MoveToPoint(path, null, r+dx, 0);
		CGPath.AddLineToPoint(path, null, w -r, 0);
		// Right half circle around (w-r, h/2), going from the top at 1.5π to the bottom at 0.5π.
		CGPath.AddArc(path, null, w -r, h/2, r, (float)(1.5f *Math.PI), (float)(0.5f *Math.PI), false);
		CGPath.AddLineToPoint(path, null, r +dx, h);
		CGPath.AddLineToPoint(path, null, r +dx, 0);
		CGPath.CloseSubpath(path);
		CGContext.AddPath(context, path);
		CGPath.Release(path);	

		// Uses the fill color set before the left part, so both parts share color.
		CGContext.FillPath(context);
	}
}
