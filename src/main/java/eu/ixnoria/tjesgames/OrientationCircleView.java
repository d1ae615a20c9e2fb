/*
 * Draws a filled grey circle on a transparent background. The circle always fills a fixed 80 by 80
 * rectangle at the view's top-left, whatever the view's size.
 */
package eu.ixnoria.tjesgames;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import eu.ixnoria.lib.coregraphics.CGContext;
import eu.ixnoria.lib.coregraphics.CGContextRef;
import eu.ixnoria.lib.coregraphics.CGRect;
import eu.ixnoria.lib.uikit.UIView;

public class OrientationCircleView extends UIView {
	
	private Paint paint;
	private CGRect rect;
	
	public OrientationCircleView(Context context) {
		super(context);
		
		setBackgroundColor(0);
		
		paint=new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xFF888888);
		
		rect=CGRect.Make(0,0,80,80);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// A new context is built on each draw because it wraps the canvas passed to this call.
		context=new CGContextRef(canvas, paint);
		CGContext.FillEllipseInRect(context,rect);
	}
}
