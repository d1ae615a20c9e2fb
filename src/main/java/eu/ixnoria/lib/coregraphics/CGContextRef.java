/*
 * Holds the Canvas and Paint that CGContext draws with, plus a fresh mutable path for path calls.
 */
package eu.ixnoria.lib.coregraphics;

import android.graphics.Canvas;
import android.graphics.Paint;

public  class CGContextRef {
	public Canvas canvas;
	public Paint paint;
	public CGMutablePathRef path; 
	public CGContextRef(Canvas canvas, Paint paint) {
		this.canvas = canvas;
	    this.paint = paint;
		path = CGPath.CreateMutable();
	}
}
