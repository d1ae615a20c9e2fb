/*
 * Drawing functions in the Core Graphics style, each taking a CGContextRef and acting on its
 * Canvas, its single Paint and its current path. A shape is built by path calls that append to
 * c.path through CGPath. It is then drawn by FillPath, StrokePath or DrawPath, which paint the
 * path and reset it. Rect and ellipse fills and strokes draw directly and leave the path alone.
 * Color, alpha, line width, cap, join, text size and paint style all live on the one Paint and
 * persist from call to call.
 */
package eu.ixnoria.lib.coregraphics;

import android.graphics.Matrix;
import android.graphics.Paint;

public  class  CGContext {
	
	public final static int kCGEncodingFontSpecific = 0;
	public final static int kCGEncodingMacRoman = 1; 
	
	public final static int kCGInterpolationDefault = 0;
	public final static int kCGInterpolationNone = 1;
	public final static int kCGInterpolationLow = 2;
	public final static int kCGInterpolationHigh = 3;
	public final static int kCGInterpolationMedium = 4;
	
	public final static int kCGTextFill = 0;
	public final static int kCGTextStroke = 1;
	public final static int kCGTextFillStroke = 2;
	public final static int kCGTextInvisible = 3;
	public final static int kCGTextFillClip = 4;
	public final static int kCGTextStrokeClip = 5;
	public final static int kCGTextFillStrokeClip = 6;
	public final static int kCGTextClip = 7;
	
	/**
	 * Canvas save and restore cover only the matrix and clip, so paint changes made between the
	 * two calls, such as color or line width, are not undone.
	 */
	public static void SaveGState(CGContextRef c) { c.canvas.save(); }
	public static void RestoreGState(CGContextRef c) { c.canvas.restore(); } 
	
	public static int GetInterpolationQuality(CGContextRef c) { return 0; }
	
	public static void SetFlatness(CGContextRef c, float flatness) {}
	public static void SetInterpolationQuality(CGContextRef c, int quality) {}
	
	// cap: 0 = butt, 1 = round, 2 = square
	public static void SetLineCap(CGContextRef c, int cap) {
	    // Values other than the three cap constants leave the paint's current cap unchanged.
	    switch (cap) {
	    case CGPath.kCGLineCapButt:
	        c.paint.setStrokeCap(Paint.Cap.BUTT);
	        break;
	    case CGPath.kCGLineCapRound:
	        c.paint.setStrokeCap(Paint.Cap.ROUND);
	        break;
	    case CGPath.kCGLineCapSquare:
	        c.paint.setStrokeCap(Paint.Cap.SQUARE);
	        break;
	    }
	}
	public static void SetLineDash(CGContextRef c, float phase, float[] lengths, int count) {}
	
	// join: 0 = miter, 1 = round, 2 = bevel
	public static void SetLineJoin(CGContextRef c, int join) {
	    // Values other than the three join constants leave the current join unchanged.
	    switch (join) {
	        case CGPath.kCGLineJoinMiter:
	            c.paint.setStrokeJoin(Paint.Join.MITER);
	            break;
	        case CGPath.kCGLineJoinRound:
	        	c.paint.setStrokeJoin(Paint.Join.ROUND);
	            break;
	        case CGPath.kCGLineJoinBevel:
	        	c.paint.setStrokeJoin(Paint.Join.BEVEL);
	            break;
	        }		
	} 
	
	/**
	 * The width applies to every later stroke, including rect and ellipse strokes, until it is
	 * changed.
	 */
	public static void SetLineWidth(CGContextRef c, float width) { c.paint.setStrokeWidth(width); } 
	public static void SetMiterLimit(CGContextRef c, float limit) {}
	public static void  SetPatternPhase(CGContextRef c, CGSize phase) {}
	public static void  SetFillPattern(CGContextRef c, CGPatternRef pattern, float[] components) {}
	
	public static void  SetRenderingIntent(CGContextRef c, int intent) {}
	public static void  SetShouldAntialias(CGContextRef c, boolean shouldAntialias) {}
	public static void  SetStrokePattern(CGContextRef c, CGPatternRef pattern, float[] components) {}
	
	public final static int kCGBlendModeNormal = 0; 
	public final static int kCGBlendModeMultiply = 1; 
	public final static int kCGBlendModeScreen = 2; 
	public final static int kCGBlendModeOverlay = 3; 
	public final static int kCGBlendModeDarken = 4; 
	public final static int kCGBlendModeLighten = 5; 
	public final static int kCGBlendModeColorDodge = 6; 
	public final static int kCGBlendModeColorBurn = 7; 
	public final static int kCGBlendModeSoftLight = 8; 
	public final static int kCGBlendModeHardLight = 9; 
	public final static int kCGBlendModeDifference = 10; 
	public final static int kCGBlendModeExclusion = 11; 
	public final static int kCGBlendModeHue = 12; 
	public final static int kCGBlendModeSaturation = 13; 
	public final static int kCGBlendModeColor = 14; 
	public final static int kCGBlendModeLuminosity = 15; 
	public final static int kCGBlendModeClear = 16; 
	public final static int kCGBlendModeCopy = 17; 
	public final static int kCGBlendModeSourceIn = 18; 
	public final static int kCGBlendModeSourceOut = 19; 
	public final static int kCGBlendModeSourceAtop = 20; 
	public final static int kCGBlendModeDestinationOver = 21; 
	public final static int kCGBlendModeDestinationIn = 22; 
	public final static int kCGBlendModeDestinationOut = 23; 
	public final static int kCGBlendModeDestinationAtop = 24; 
	public final static int kCGBlendModeXOR = 25; 
	public final static int kCGBlendModePlusDarker = 26; 
	public final static int kCGBlendModePlusLighter = 27; 
	
	public static void  SetBlendMode(CGContextRef c, int mode) {}	
	public static void  SetAllowsAntialiasing(CGContextRef c, boolean allowsAntialiasing) {}	
	public static void  SetAllowsFontSmoothing(CGContextRef c, boolean allowsFontSmoothing) {}	
	public static void  SetShouldSmoothFonts(CGContextRef c, boolean shouldSmoothFonts) {}	
	public static void  SetAllowsFontSubpixelPositioning(CGContextRef c, boolean allowsFontSubpixelPositioning) {}	
	public static void  SetShouldSubpixelPositionFonts(CGContextRef c, boolean shouldSubpixelPositionFonts) {}	
	public static void  SetAllowsFontSubpixelQuantization(CGContextRef c, boolean allowsFontSubpixelQuantization) {}	
	public static void  SetShouldSubpixelQuantizeFonts(CGContextRef c, boolean shouldSubpixelQuantizeFonts) {}	
	
	/**
	 * Only clockwise == 1 maps to true; 0, 2 or any other value draws counterclockwise.
	 */
	public static void  AddArc(CGContextRef c,float x, float y, float radius, float startAngle, float endAngle, int clockwise) { CGPath.AddArc(c.path, null, x, y, radius, startAngle, endAngle, (clockwise==1)); }	
	public static void  AddArcToPoint(CGContextRef c,float x1, float y1, float x2, float y2, float radius) { CGPath.AddArcToPoint(c.path, null, x1, y1, x2, y2, radius); }	
	public static void  AddCurveToPoint(CGContextRef c,float cp1x, float cp1y, float cp2x, float cp2y, float x, float y) { CGPath.AddCurveToPoint(c.path, null, cp1x, cp1y, cp2x, cp2y, x, y); }	

	public static void  AddLines(CGContextRef c,CGPoint[] points, int count) { 
		// points[0] is read even when count is 0, so the array must hold at least one point; count
		// may be smaller than points.length.
		MoveToPoint(c, points[0].x, points[0].y);
		for (int k=1; k<count; k++) {
			AddLineToPoint(c, points[k].x, points[k].y);
		}
	}	

	public static void  AddLineToPoint(CGContextRef c,float x, float y) { 
		CGPath.AddLineToPoint(c.path, null, x, y); 
	}	

	public static void  AddPath(CGContextRef c,CGPathRef path) { CGPath.AddPath(c.path, null, path); }	
	public static CGPathRef  CopyPath(CGContextRef context) { return null; }	
	public static void  AddQuadCurveToPoint(CGContextRef c,float cpx, float cpy, float x, float y) { CGPath.AddQuadCurveToPoint(c.path, null, cpx, cpy, x, y); }	
	/**
	 * The corners run min-x/min-y, max-x/min-y, max-x/max-y, min-x/max-y before closing; a rect
	 * spanning x 10 to 40 and y 20 to 60 yields (10,20), (40,20), (40,60), (10,60).
	 */
	public static void  AddRect(CGContextRef c,CGRect rect) {
		MoveToPoint(c, CGRect.GetMinX(rect), CGRect.GetMinY(rect));
		AddLineToPoint(c, CGRect.GetMaxX(rect), CGRect.GetMinY(rect));
		AddLineToPoint(c, CGRect.GetMaxX(rect), CGRect.GetMaxY(rect));
		AddLineToPoint(c, CGRect.GetMinX(rect), CGRect.GetMaxY(rect));
		ClosePath(c);
	}	
	
	/**
	 * Each rect becomes its own closed subpath in the current path, so one later fill draws them
	 * all.
	 */
	public static void  AddRects(CGContextRef c,CGRect[] rects, int count) {
		for (int k=0; k<count; k++) {
			AddRect(c, rects[k]);
		}
	}	
	
	/**
	 * Discards any shape built so far, including subpaths not yet filled or stroked.
	 */
	public static void  BeginPath(CGContextRef c){
		c.path.reset();
	}	
	
	public static void  ClosePath(CGContextRef c) { CGPath.CloseSubpath(c.path); }	
	public static void  MoveToPoint(CGContextRef c,float x, float y) { CGPath.MoveToPoint(c.path, null, x, y); }	
	public static void  AddEllipseInRect(CGContextRef c,CGRect rect) { CGPath.AddEllipseInRect(c.path, null, rect); }	

	public static void  ClearRect(CGContextRef c,CGRect rect){
	}	

	// mode: 0 = fill, 1 = even-odd fill, 2 = stroke, 3 = fill + stroke, 4 = even-odd fill + stroke
	public static void  DrawPath(CGContextRef c, int mode) {
		// Mode values outside the five cases draw nothing and keep the path.
		switch (mode) {
		case CGPath.kCGPathFill:
			FillPath(c);
			break;
			
		case CGPath.kCGPathEOFill:
			EOFillPath(c);
			break;

		case CGPath.kCGPathStroke:
			StrokePath(c);
			break;
			
		case CGPath.kCGPathFillStroke:
			// Fill comes before stroke so the outline is drawn on top of the filled interior. The
			// fill clears the path, so the stroke is given a copy of it.
			CGPathRef path = new CGPathRef();
			path.set(c.path);
			FillPath(c);
			AddPath(c, path);
			StrokePath(c);
			break;

		// EOFillPath leaves the path in place, so StrokePath still has the full path to outline.
		case CGPath.kCGPathEOFillStroke:
			EOFillPath(c);
			StrokePath(c);
			break;
		}
	}	
	public static void  EOFillPath(CGContextRef c) {}	
	/**
	 * Path and fill calls leave the paint style set, so a later draw that does not set its own
	 * style inherits it. Filling or stroking the path clears it for the next shape.
	 */
	public static void  FillPath(CGContextRef c) { 
		c.paint.setStyle(Paint.Style.FILL);
	    c.canvas.drawPath(c.path, c.paint); 
	    c.path.reset();
	}	
	
	/**
	 * Draws straight from the rect, so a path under construction is kept for a later fill or
	 * stroke.
	 */
	public static void  FillRect(CGContextRef c,CGRect rect) {
		c.paint.setStyle(Paint.Style.FILL);
	    c.canvas.drawRect(rect.rectF(), c.paint); 
	}	
	
	public static void  FillRects(CGContextRef c, CGRect[] rects, int count) {
		for (int k=0; k<count; k++) {
			FillRect(c, rects[k]);
		}
	}	
	
	public static void  FillEllipseInRect(CGContextRef c,CGRect rect) { 
		c.paint.setStyle(Paint.Style.FILL);
	    c.canvas.drawOval(rect.rectF(), c.paint); 
	}	
	
	
	public static void  StrokePath(CGContextRef c) {
		c.paint.setStyle(Paint.Style.STROKE);
	    c.canvas.drawPath(c.path, c.paint); 
	    c.path.reset();
	}	
	
	public static void  StrokeRect(CGContextRef c,CGRect rect) {
		c.paint.setStyle(Paint.Style.STROKE);
	    c.canvas.drawRect(rect.rectF(), c.paint); 
	}	
	
	public static void  StrokeRectWithWidth(CGContextRef c,CGRect rect, float width){
	}	
	
	public static void  ReplacePathWithStrokedPath(CGContextRef c){
	}	

	
	public static void  StrokeEllipseInRect(CGContextRef c,CGRect rect) { 
		c.paint.setStyle(Paint.Style.STROKE);
	    c.canvas.drawOval(rect.rectF(), c.paint); 
	}	
	
	
	/**
	 * Points are taken in pairs as separate segments: with count 4, points[0]-points[1] and
	 * points[2]-points[3] are stroked. count must be even and no larger than points.length,
	 * because points[k+1] is read for each pair. Any pending path is discarded first.
	 */
	public static void  StrokeLineSegments(CGContextRef c,CGPoint[] points, int count) {
		BeginPath(c);
		for (int k=0; k<count; k+=2) {
			MoveToPoint(c, points[k].x, points[k].y);
			AddLineToPoint(c, points[k+1].x, points[k+1].y);
		}
		StrokePath(c);
	}	

	
	public static void SetAlpha(CGContextRef c,float alpha) { 
	    // Maps 0..1 onto 0..255 with truncation, so 0.5 gives 127. A later SetFillColorWithColor
	    // or SetStrokeColorWithColor replaces this alpha, because setColor sets all four channels.
	    int a = (int)(255f * alpha); 
	    c.paint.setAlpha(a); 
	}	
	
	/**
	 * Fill and stroke share one paint color, so whichever of these two runs last colors both fills
	 * and strokes.
	 */
	public static void SetStrokeColorWithColor(CGContextRef c,int color) { c.paint.setColor(color); }	
	public static void SetFillColorWithColor(CGContextRef c, int color) { c.paint.setColor(color);}	
	
	public static void ConcatCTM(CGContextRef c,Matrix transform) { c.canvas.concat(transform); }	
	public static Matrix GetCTM(CGContextRef c) { return c.canvas.getMatrix(); }	
	
	/**
	 * Converts radians to degrees and rotates about the origin: an angle of π/2 becomes a
	 * 90-degree canvas rotation.
	 */
	public static void RotateCTM(CGContextRef c,float angle) { c.canvas.rotate((float)(180 * angle / Math.PI),0,0); }	
	public static void ScaleCTM(CGContextRef c,float sx, float sy) { c.canvas.scale(sx, sy); }	
	public static void TranslateCTM(CGContextRef c,float tx, float ty) { c.canvas.translate(tx, ty); }	

	public static void SetFontSize(CGContextRef c,float size) {c.paint.setTextSize(size);}
	/**
	 * y is the text baseline. The text uses whatever paint style the last fill or stroke call
	 * left, so after a stroke it is drawn as outlines.
	 */
	public static void ShowTextAtPoint(CGContextRef c,float x, float y, String string) {c.canvas.drawText(string, x, y, c.paint);}
}
