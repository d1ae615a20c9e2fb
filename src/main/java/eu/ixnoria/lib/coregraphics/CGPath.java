/*
 * Static functions that build a mutable path by calling the path's own drawing methods, plus
 * integer codes for fill modes, path element kinds, line joins and line caps. Compound shapes are
 * built from the single-step functions. AddLines and AddRect go through MoveToPoint,
 * AddLineToPoint and CloseSubpath, and AddRects repeats AddRect, so each rectangle starts its own
 * subpath. Arcs, rounded rectangles and ellipses are first turned into an oval RectF taken from a
 * CGRect, and arc angles given in radians are converted to degrees before they are passed on.
 */
package eu.ixnoria.lib.coregraphics;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * The codes in separate regions overlap in value, so a join code of 1 and a cap code of 1 are the
 * same int and the caller must keep track of which kind is meant.
 */
@SuppressWarnings("unused")
public class CGPath
{
    //region Fill constants
    public static final int kCGPathFill = 0;
    public static final int kCGPathEOFill = 1;
    public static final int kCGPathStroke = 2;
    public static final int kCGPathFillStroke = 3;
    public static final int kCGPathEOFillStroke = 4;
    //endregion

    //region Element constants
    public static final int kCGPathElementMoveToPoint = 0;
    public static final int kCGPathElementAddLineToPoint = 1;
    public static final int kCGPathElementAddQuadCurveToPoint = 2;
    public static final int kCGPathElementAddCurveToPoint = 3;
    public static final int kCGPathElementCloseSubpath = 4;
    //endregion

    //region Line joins
    public static final int kCGLineJoinMiter = 0;
    public static final int kCGLineJoinRound = 1;
    public static final int kCGLineJoinBevel = 2;
    //endregion

    //region Line caps
    public static final int kCGLineCapButt = 0;
    public static final int kCGLineCapRound = 1;
    public static final int kCGLineCapSquare = 2;
    //endregion

    //region Path functions
    public static CGMutablePathRef CreateMutable()
    {
        return new CGMutablePathRef();
    }

    public static void Release(final CGPathRef path)
    {
    }

    public static void Retain(final CGPathRef path)
    {
    }

    public static void AddArc(final CGMutablePathRef path,
                              final CGAffineTransform m,
                              final float x,
                              final float y,
                              final float radius,
                              final float startAngle,
                              final float endAngle,
                              final boolean clockwise)
    {
        // Bounding square of the circle centred on (x, y): a radius of 10 at (50, 50) gives left
        // 40, top 40, and a width and height of 20.
        final CGRect rect = CGRect.Make(x - radius, y - radius, 2 * radius, 2 * radius);
        final RectF oval = rect.rectF();
        // Converts the start angle from radians to degrees, so PI / 2 becomes 90.
        final float startAngle_ = (float) (180 * startAngle / Math.PI);
        // The sweep runs from start to end with the angle rising, or falling when clockwise is
        // set. A start of 0 and an end of -PI / 2 give a sweep of 270, or -90 when clockwise.
        float sweepAngle = (float) ((endAngle - startAngle) * 180 / Math.PI);
        // Only a sweep pointing against the requested direction is changed; a sweep already
        // running the right way, or a sweep of 0, passes through as it is.
        if (!clockwise && sweepAngle < 0)
        {
            // Folds a negative sweep into the range (0, 360]: -90 % 360 is -90, and adding 360
            // gives 270; -450 also ends at 270, and -360 ends at 360.
            sweepAngle = sweepAngle % 360 + 360;
        }
        else if (clockwise && sweepAngle > 0)
        {
            // Mirror case, which puts a positive sweep into the range [-360, 0): 90 gives -270,
            // and 360 gives -360.
            sweepAngle = sweepAngle % 360 - 360;
        }
        path.arcTo(oval, startAngle_, sweepAngle);
    }

    public static void AddRelativeArc(final CGMutablePathRef path,
                                      final CGAffineTransform m,
                                      final float x,
                                      final float y,
                                      final float radius,
                                      final float startAngle,
                                      final float delta)
    {
    }

    public static void AddArcToPoint(final CGMutablePathRef path,
                                     final CGAffineTransform m,
                                     final float x1,
                                     final float y1,
                                     final float x2,
                                     final float y2,
                                     final float radius)
    {
    }

    public static void AddCurveToPoint(final CGMutablePathRef path,
                                       final CGAffineTransform m,
                                       final float cp1x,
                                       final float cp1y,
                                       final float cp2x,
                                       final float cp2y,
                                       final float x,
                                       final float y)
    {
        path.cubicTo(cp1x, cp1y, cp2x, cp2y, x, y);
    }

    public static void AddLines(final CGMutablePathRef path,
                                final CGAffineTransform m,
                                final CGPoint[] points,
                                final int count)
    {
        // points must hold at least one element and count must not exceed its length; a count of 0
        // or 1 still moves to points[0] but draws no line.
        MoveToPoint(path, m, points[0].x, points[0].y);

        // Each later point is joined to the one before it by a straight line, all in one subpath,
        // and AddLines never closes that subpath.
        for (int k = 1; k < count; k++)
        {
            AddLineToPoint(path, m, points[k].x, points[k].y);
        }
    }

    public static void AddLineToPoint(final CGMutablePathRef path,
                                      final CGAffineTransform m,
                                      final float x,
                                      final float y)
    {
        path.lineTo(x, y);
    }

    public static void AddPath(final CGMutablePathRef path1,
                               final CGAffineTransform m,
                               final CGPathRef path2)
    {
        path1.addPath(path2);
    }

    public static void AddQuadCurveToPoint(final CGMutablePathRef path,
                                           final CGAffineTransform m,
                                           final float cpx,
                                           final float cpy,
                                           final float x,
                                           final float y)
    {
        path.quadTo(cpx, cpy, x, y);
    }

    public static void AddRect(final CGMutablePathRef path,
                               final CGAffineTransform m,
                               final CGRect rect)
    {
        // Traces the corners in the order min-min, max-min, max-max, min-max and then closes back
        // to the start, giving one closed subpath per rectangle; the corner values come from the
        // RectF held inside the CGRect.
        MoveToPoint(path, m, CGRect.GetMinX(rect), CGRect.GetMinY(rect));
        AddLineToPoint(path, m, CGRect.GetMaxX(rect), CGRect.GetMinY(rect));
        AddLineToPoint(path, m, CGRect.GetMaxX(rect), CGRect.GetMaxY(rect));
        AddLineToPoint(path, m, CGRect.GetMinX(rect), CGRect.GetMaxY(rect));
        CloseSubpath(path);
    }

    public static void AddRects(final CGMutablePathRef path,
                                final CGAffineTransform m,
                                final CGRect[] rects,
                                final int count)
    {
        // count must not exceed rects.length; a count of 0 adds nothing.
        for (int k = 0; k < count; k++)
        {
            AddRect(path, m, rects[k]);
        }
    }

    public static void AddRoundedRect(final CGMutablePathRef path,
                                      final CGAffineTransform m,
                                      final CGRect rect,
                                      final float cornerWidth,
                                      final float cornerHeight)
    {
        // Eight radii given as x, y pairs, one pair for each of the four corners, all equal, so
        // every corner gets the same elliptical rounding of cornerWidth by cornerHeight.
        final float[] radii =
                {
                        cornerWidth, cornerHeight, cornerWidth, cornerHeight,
                        cornerWidth, cornerHeight, cornerWidth, cornerHeight
                };
        final Path.Direction dir = Path.Direction.CW;
        path.addRoundRect(rect.rectF(), radii, dir);
    }

    public static void Apply(final CGMutablePathRef path)
    {
    }

    public static void MoveToPoint(final CGMutablePathRef path,
                                   final CGAffineTransform m,
                                   final float x,
                                   final float y)
    {
        path.moveTo(x, y);
    }

    public static void CloseSubpath(final CGMutablePathRef path)
    {
        path.close();
    }

    public static void AddEllipseInRect(final CGMutablePathRef path,
                                        final CGAffineTransform m,
                                        final CGRect rect)
    {
        final RectF r = rect.rectF();
        final Path.Direction d = Path.Direction.CW;
        // Adds the oval inscribed in the rectangle's bounds as a separate closed contour, traced
        // clockwise.
        path.addOval(r, d);
    }

    public static boolean IsEmpty(final CGPathRef path)
    {
        return path.isEmpty();
    }
    //endregion

}
