package eu.ixnoria.lib.coregraphics;

import android.graphics.PointF;

/**
 * A PointF, so x and y are public mutable fields. Make, Add, Subtract and ApplyAffineTransform
 * return new instances and leave their inputs unchanged.
 */
@SuppressWarnings("unused")
public class CGPoint extends PointF
{
    //region Constructors (3)
    /**
     * Creates a default point instance with x and y set to 0.
     * /!\ Not implicitly available
     */
    private CGPoint()
    {
        super(0, 0);
    }

    /**
     * Creates a point instance with initial values.
     * /!\ Not implicitly available
     */
    private CGPoint(final float x, final float y)
    {
        super(x, y);
    }

    /**
     * Copy constructor.
     *
     * @param point CGPoint of which to copy the initial values of.
     */
    public CGPoint(final CGPoint point)
    {
        super(point.x, point.y);
    }
    //endregion

    //region Factory constructors (2)
    /**
     * Returns a default point instance with x and y set to 0.
     *
     * @return CGPoint with values x = 0, y = 0.
     */
    public static CGPoint Zero()
    {
        return new CGPoint(0, 0);
    }

    /**
     * Returns a point instance with initial values.
     *
     * @return CGPoint with initial values.
     */
    public static CGPoint Make(final float x, final float y)
    {
        return new CGPoint(x, y);
    }
    //endregion

    //region Static methods (3)

    //region (Static) Add
    /**
     * Adds a vector to a point and returns the new point.
     * /!\ (x + deltaX, y + deltaY)
     * /!\ No checks are being done.
     *
     * @param point
     *         The point instance to extend and return.
     * @param vector
     *         The vector with the values to add to the point.
     * @return
     *      The sum of the point and vector values.
     */
    public static CGPoint Add(final CGPoint point, final CGPoint vector)
    {
        // Plain float sums with no range check, so large values can reach Infinity.
        return new CGPoint(point.x + vector.x, point.y + vector.y);
    }
    //endregion

    //region (Static) EqualToPoint
    /**
     * Checks for equality between two points.
     *
     * /!\ Uses equality operators.
     *
     * @param point0 first point.
     * @param point1 second point.
     * @return true if (x and y) are exactly equal.
     */
    public static boolean EqualToPoint(final CGPoint point0, final CGPoint point1)
    {
        // Exact float comparison: -0.0 equals 0.0, and a point holding NaN is never equal to
        // anything, not even itself.
        return (point0.x == point1.x) && (point0.y == point1.y);
    }
    //endregion

    //region (Static) Subtract
    /**
     * Subtracts a vector from a point and returns the new point.
     * /!\ (x - deltaX, y - deltaY)
     * /!\ No checks are being done.
     *
     * @param point
     *         The point instance to subtract from.
     * @param vector
     *         The vector with the values to subtract from the point.
     * @return
     *      point - vector as a CGPoint.
     */
    public static CGPoint Subtract(final CGPoint point, final CGPoint vector)
    {
        return new CGPoint(point.x - vector.x, point.y - vector.y);
    }
    //endregion
    //endregion

    //region Helper functions (1)

    //region (Static) ApplyAffineTransform
    /**
     * Applies an AffineTransform to a point and returns the resulting new point.
     *
     * @param point
     *         Point to be transformed.
     * @param transform
     *         Transformation matrix used to transform the point.
     * @return
     *      Transformed point.
     */
    static CGPoint ApplyAffineTransform(final CGPoint point, final CGAffineTransform transform)
    {
        final CGPoint p = new CGPoint();
        // x' = a*x + c*y + tx and y' = b*x + d*y + ty, so the translation is applied, unlike for
        // CGSize. With a = d = 1, b = c = 0, tx = 5 and ty = -2, the point (3, 4) becomes (8, 2).
        p.x = transform.a * point.x + transform.c * point.y + transform.tx;
        p.y = transform.b * point.x + transform.d * point.y + transform.ty;
        return p;
    }
    //endregion
    //endregion
}
