package eu.ixnoria.lib.coregraphics;

import android.graphics.RectF;

/**
 * Each rectangle is held three ways, as origin, size and rectF, and the setters keep them in step.
 * GetMin/Mid/Max read rectF, while GetWidth, GetHeight and the Is checks read origin and size.
 * Changing the fields of an object returned by origin(), size() or rectF() skips that syncing.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class CGRect
{
    //region (Properties)
    /**
     * Origin point coordinates.
     * See {@link CGPoint}
     */
    private CGPoint origin;

    /**
     * Rectangle size, width as x and height as y.
     * See {@link CGSize}
     */
    private CGSize size;

    /**
     * Float precision rectangle kept in sync with origin and size.
     * See {@link RectF}
     */
    private RectF rectF;
    //endregion

    //region Constants (1)
    /**
     * Default empty rectangle instance.
     */
    public static final CGRect Zero = CGRect.Make(0, 0, 0, 0);
    //endregion

    //region Constructors (2)
    /**
     * Creates a rectangle with initial values.
     * ⚠️Not implicitly available.
     *
     * @param x
     *         X coordinate value float of the origin point.
     * @param y
     *         Y coordinate value float of the origin point.
     * @param width
     *         Width of the size.
     * @param height
     *         Height of the size.
     */
    private CGRect(final float x, final float y, final float width, final float height)
    {
        this.origin = CGPoint.Make(x, y);
        this.size = CGSize.Make(width, height);
        // RectF stores edges, not a size. (10, 20, 30, 40) gives left 10, top 20, right 40 and
        // bottom 60.
        this.rectF = new RectF(x, y, x + width, y + height);
    }

    /**
     * Copy constructor.
     *
     * @param rect
     *       CGRect from which the properties are copied.
     */
    public CGRect(final CGRect rect)
    {
        // Deep copy: the new rectangle shares no mutable object with the source.
        this.origin = new CGPoint(rect.origin);
        this.size = new CGSize(rect.size);
        this.rectF = new RectF(rect.rectF);
    }
    //endregion

    //region Factory constructors (2)
    /**
     * Returns a rectangle with origin and size set to zero.
     *
     * @return CGRect instance with zero values.
     */
    public static CGRect Zero()
    {
        return new CGRect(0, 0, 0, 0);
    }

    /**
     * Returns a rectangle with initial values.
     *
     * @param x
     *         X coordinate value float of the origin point.
     * @param y
     *         Y coordinate value float of the origin point.
     * @param width
     *         Width of the size.
     * @param height
     *         Height of the size.
     * @return CGRect with the new values.
     */
    public static CGRect Make(final float x, final float y, final float width, final float height)
    {
        return new CGRect(x, y, width, height);
    }
    //endregion

    //region Static methods

    //region (Static) Inset
    /**
     * Inset the given rectangle and return a new rectangle without modifying the original.
     *
     * A positive dx or dy means the sides are inset, a negative one means they are moved outwards.
     * A resulting negative width or height becomes Float.NaN.
     *
     * @param rectangle original rectangle.
     * @param dx pixels difference in width.
     * @param dy pixels difference in height.
     * @return new CGRect.
     */
    public static CGRect Inset(final CGRect rectangle, final float dx, final float dy)
    {
        // (0, 0, 100, 50) with dx 10 and dy 5 gives edges 10, 5, 90, 45, which is a size of 80 x
        // 40. With dx 60 the width is -20.
        final float minX = GetMinX(rectangle) + dx;
        final float minY = GetMinY(rectangle) + dy;
        final float maxX = GetMaxX(rectangle) - dx;
        final float maxY = GetMaxY(rectangle) - dy;

        float newWidth = maxX - minX;
        float newHeight = maxY - minY;

        // Only a negative result becomes NaN, which makes IsNull true. A zero width stays 0.
        if(newWidth < 0)
            newWidth = Float.NaN;
        if(newHeight < 0)
            newHeight = Float.NaN;

        return CGRect.Make(minX, minY, newWidth, newHeight);
    }
    //endregion

    //region (Static) Intersection
    /**
     * Returns a rectangle that represents the intersection of the two specified rectangles.
     * Without an intersection the width or height is Float.NaN.
     *
     * @param r1 first input rectangle.
     * @param r2 second input rectangle.
     * @return intersection rectangle.
     */
    public static CGRect Intersection(final CGRect r1, final CGRect r2)
    {
        // (0, 0, 10, 10) and (5, 5, 10, 10) give (5, 5, 5, 5). (0, 0, 10, 10) and (20, 0, 5, 5)
        // give a width of 10 - 20 = -10, which becomes NaN.
        final float maxMinX = Math.max(GetMinX(r1), GetMinX(r2));
        final float maxMinY = Math.max(GetMinY(r1), GetMinY(r2));
        final float minMaxX = Math.min(GetMaxX(r1), GetMaxX(r2));
        final float minMaxY = Math.min(GetMaxY(r1), GetMaxY(r2));

        float newWidth = minMaxX - maxMinX;
        float newHeight = minMaxY - maxMinY;

        // Rectangles that only touch give a width or height of 0 rather than NaN.
        if(newWidth < 0)
            newWidth = Float.NaN;
        if(newHeight < 0)
            newHeight = Float.NaN;

        return CGRect.Make(maxMinX, maxMinY, newWidth, newHeight);
    }
    //endregion

    //region (Static) Offset
    /**
     * Returns a copy of the specified rectangle with its origin point x and y values offsetted by the specified values.
     *
     * @param rect - rectangle to copy.
     * @param dx - x offset.
     * @param dy - y offset.
     * @return offsetted copy of the rectangle.
     */
    public static CGRect Offset(final CGRect rect, final float dx, final float dy)
    {
        // The copy is shifted, not the input. Origin and rectF move by the same amount, and size
        // is left unchanged.
        final CGRect r = new CGRect(rect);
        r.origin.x += dx;
        r.origin.y += dy;
        r.rectF.offset(dx, dy);
        return r;
    }
    //endregion

    //region (Static) Union
    /**
     * Returns the smallest rectangle that contains the two source rectangles.
     *
     * @param r1 First input rectangle.
     * @param r2 Second input rectangle.
     * @return rectangle containing both input rectangles.
     */
    public static CGRect Union(final CGRect r1, final CGRect r2)
    {
        // (0, 0, 10, 10) and (20, 5, 5, 10) give (0, 0, 25, 15). A NaN edge in either input
        // carries through, because Math.min and Math.max return NaN when either argument is NaN.
        final float minMinX = Math.min(GetMinX(r1), GetMinX(r2));
        final float minMinY = Math.min(GetMinY(r1), GetMinY(r2));
        final float maxMaxX = Math.max(GetMaxX(r1), GetMaxX(r2));
        final float maxMaxY = Math.max(GetMaxY(r1), GetMaxY(r2));

        final float newWidth = maxMaxX - minMinX;
        final float newHeight = maxMaxY - minMinY;

        return CGRect.Make(minMinX, minMinY, newWidth, newHeight);
    }
    //endregion

    //region (Static) EqualToRect
    /**
     * Check if two rectangles' origin and size are the same.
     * /! Values are compared exactly.
     *
     * @param rect1
     *       Rectangle instance to compare.
     * @param rect2
     *       Rectangle instance to compare.
     * @return True if origin and size are the same.
     */
    public static boolean EqualToRect(final CGRect rect1, final CGRect rect2)
    {
        // Compares origin and size only; rectF is not consulted.
        return CGPoint.EqualToPoint(rect1.origin, rect2.origin)
                && CGSize.EqualToSize(rect1.size, rect2.size);
    }
    //endregion

    //region (Static) IntersectsRect
    /**
     * Check if two rectangles intersect.
     *
     * @param rect1 rectangle to check if intersects with rect2.
     * @param rect2 rectangle to check if intersects with rect1.
     * @return true if the rectangles intersect.
     */
    public static boolean IntersectsRect(final CGRect rect1, final CGRect rect2)
    {
        // Depends on Intersection marking "no overlap" with NaN, so rectangles that only share an
        // edge count as intersecting.
        CGRect rect = CGRect.Intersection(rect1, rect2);
        return !IsNull(rect);
    }
    //endregion

    //region Return properties (8)
    /**
     * Returns the minimum value by x of the given rectangle instance.
     *
     * May be less than or equal to the maximum value by x.
     *
     * @param rect - origin x coordinate rect.
     * @return minimum x value of the rect.
     */
    public static float GetMinX(final CGRect rect)
    {
        return rect.rectF.left;
    }

    /**
     * Returns the minimum value by y of the given rectangle instance.
     *
     * May be less than or equal to the maximum value by y.
     *
     * @param rect - rectangle instance to provide the minY of.
     * @return minimum y value of the instance.
     */
    public static float GetMinY(final CGRect rect)
    {
        return rect.rectF.top;
    }

    /**
     * Returns the center of x of the given rectangle.
     *
     * @param rect
     *              CGRect to return the center x of.
     * @return float center x point.
     */
    public static float GetMidX(final CGRect rect)
    {
        // Left 10 and right 40 give a midpoint of 25.
        return (rect.rectF.left + rect.rectF.right) / 2;
    }

    /**
     * Returns the center of y of the given rectangle.
     *
     * @param rect
     *              CGRect to return the center y of.
     * @return float center y point.
     */
    public static float GetMidY(final CGRect rect)
    {
        return (rect.rectF.top + rect.rectF.bottom) / 2;
    }

    /**
     * Returns the maximum value by x of the given rectangle instance.
     *
     * May be greater than or equal to the minimum value by x.
     *
     * @param rect - origin x coordinate rect.
     * @return maximum x value of the rect.
     */
    public static float GetMaxX(final CGRect rect)
    {
        return rect.rectF.right;
    }

    /**
     * Returns the maximum value by y of the given rectangle instance.
     *
     * May be greater than or equal to the minimum value by y.
     *
     * @param rect - origin y coordinate rect.
     * @return maximum y value of the rect.
     */
    public static float GetMaxY(final CGRect rect)
    {
        return rect.rectF.bottom;
    }

    /**
     * Returns the width value of the given rectangle instance.
     *
     * @param rect - rectangle instance to provide the width of.
     * @return float width.
     */
    public static float GetWidth(final CGRect rect)
    {
        // Read from size rather than rectF, so a stored negative or NaN width is returned as it
        // is.
        return rect.size.x;
    }

    /**
     * Returns the height value of the given rectangle instance.
     *
     * @param rect - rectangle instance to provide the height of.
     * @return float height.
     */
    public static float GetHeight(final CGRect rect)
    {
        return rect.size.y;
    }
    //endregion

    //region Check methods (3)

    //region (Static) IsEmpty
    /**
     * Check if both width and height of the rectangle are 0.
     *
     * @param rect
     *              Rectangle of which to check the size.
     * @return boolean true if size is empty.
     */
    public static boolean IsEmpty(final CGRect rect)
    {
        // True only when both are zero: 0 x 10 is not empty. NaN never equals 0, so a NaN-marked
        // rectangle is not empty.
        return 0 == rect.size.x && 0 == rect.size.y;
    }
    //endregion

    //region (Static) IsNull
    /**
     * Check if any of the CGRect values are of value Float.NAN.
     *
     * @param rect
     *              CGRect instance to check for Float.NAN values.
     * @return true if rectangle contains a Float.NAN value.
     */
    public static boolean IsNull(final CGRect rect)
    {
        // Inset and Intersection use NaN in the size to mark a result that does not exist.
        return Float.isNaN(rect.origin.x)
                || Float.isNaN(rect.origin.y)
                || Float.isNaN(rect.size.x)
                || Float.isNaN(rect.size.y);
    }
    //endregion

    //region (Static) IsInfinite
    /**
     * Check if any of the CGRect values are of value Float.NEGATIVE_INFINITY or Float.POSITIVE_INFINITY.
     *
     * @param rect
     *              Rectangle to check for infinite values.
     * @return true if rectangle contains a infinite value.
     */
    public static boolean IsInfinite(final CGRect rect)
    {
        return Float.isInfinite(rect.origin.x)
                || Float.isInfinite(rect.origin.y)
                || Float.isInfinite(rect.size.x)
                || Float.isInfinite(rect.size.y);
    }
    //endregion
    //endregion
    //endregion

    //region Instance methods

    //region origin
    /**
     * Getter for CGPoint origin instance.
     * @return CGPoint instance.
     */
    public CGPoint origin()
    {
        return this.origin;
    }
    //endregion

    //region size
    /**
     * Getter for CGSize size instance.
     * @return CGSize instance.
     */
    public CGSize size()
    {
        return this.size;
    }
    //endregion

    //region rectF
    /**
     * Getter for RectF rectF instance.
     * @return RectF instance.
     */
    public RectF rectF()
    {
        return this.rectF;
    }
    //endregion

    //region setOrigin
    /**
     * Setter for CGPoint origin instance, keeps rectF in sync.
     *
     * @param origin the new origin for the rectangle.
     */
    public void setOrigin(final CGPoint origin)
    {
        // The caller's point itself becomes the origin. Changing its fields later does not update
        // rectF.
        this.origin = origin;

        this.rectF.left = origin.x;
        this.rectF.top = origin.y;

        // Far edges are recomputed from the unchanged size. Origin (5, 5) with size 10 x 20 gives
        // the edges (5, 5, 15, 25).
        this.rectF.right = this.rectF.left + size.x;
        this.rectF.bottom = this.rectF.top + size.y;
    }
    //endregion

    //region setSize
    /**
     * Setter for CGSize size instance, keeps rectF in sync.
     *
     * @param size the new size for the rectangle.
     */
    public void setSize(final CGSize size)
    {
        this.size = size;

        // Left and top stay where they are; only the right and bottom edges move.
        this.rectF.right = this.rectF.left + size.x;
        this.rectF.bottom = this.rectF.top + size.y;
    }
    //endregion

    //region setRectF
    /**
     * Setter for RectF rectF instance, keeps origin and size in sync.
     *
     * @param r the new RectF for the rectangle.
     */
    public void setRectF(final RectF r)
    {
        // The given RectF is kept, and the existing origin and size objects are updated in place.
        // RectF (10, 20, 40, 60) gives origin (10, 20) and size 30 x 40.
        this.rectF = r;

        this.origin.x = r.left;
        this.origin.y = r.top;

        this.size.x = r.right - r.left;
        this.size.y = r.bottom - r.top;
    }
    //endregion

    //region setX
    /**
     * Setter for the origin x value, keeps rectF in sync.
     *
     * @param newX the new x for the origin.
     */
    public void setX(final float newX)
    {
        origin.x = newX;
        this.rectF.left = newX;
        // Right is recomputed from the new x, so the width is preserved.
        this.rectF.right = origin.x + size.x;
    }
    //endregion

    //region setY
    /**
     * Setter for the origin y value, keeps rectF in sync.
     *
     * @param newY the new y for the origin.
     */
    public void setY(final float newY)
    {
        origin.y = newY;
        this.rectF.top = newY;
        this.rectF.bottom = origin.y + size.y;
    }
    //endregion

    //region setWidth
    /**
     * Setter for the size width value, keeps rectF in sync.
     *
     * @param newWidth the new width for the size.
     */
    public void setWidth(final float newWidth)
    {
        size.x = newWidth;
        // Only the right edge moves; the origin stays fixed.
        this.rectF.right = origin.x + size.x;
    }
    //endregion

    //region setHeight
    /**
     * Setter for the size height value, keeps rectF in sync.
     *
     * @param newHeight the new height for the size.
     */
    public void setHeight(final float newHeight)
    {
        size.y = newHeight;
        this.rectF.bottom = origin.y + size.y;
    }
    //endregion
    //endregion

}
