package eu.ixnoria.lib.coregraphics;

import android.graphics.PointF;

/**
 * A PointF with x as width and y as height; width() and height() just return those fields.
 */
public class CGSize extends PointF
{
    //region Constructors (3)
    /**
     * Creates a default size instance with width and height float values set to 0.
     *
     * ⚠Not available from the outer
     */
    private CGSize()
    {
        super(0, 0);
    }

    /**
     * Creates a size instance with specified width and height float values.
     *
     * ⚠Not available from the outer
     */
    private CGSize(final float width, final float height)
    {
        super(width, height);
    }

    /**
     * Copy constructor.
     *
     * @param size
     *       CGSize from which the properties are copied.
     */
    public CGSize(final CGSize size)
    {
        super(size.x, size.y);
    }
    //endregion

    //region Factory constructors (2)
    /**
     * Returns a default size instance with width and height values set to 0.
     *
     * @return CGSize instance with zero point values.
     */
    public static CGSize Zero()
    {
        return new CGSize(0, 0);
    }

    /**
     * Returns a CGSize instance with specified width and height values.
     *
     * @return CGSize instance with the specified values.
     */
    public static CGSize Make(final float width, final float height)
    {
        return new CGSize(width, height);
    }
    //endregion

    //region Instance methods

    //region width
    /**
     * Getter for CGSize width instance.
     * @return float value.
     */
    public float width()
    {
        return this.x;
    }
    //endregion

    //region height
    /**
     * Getter for CGSize height instance.
     * @return float value.
     */
    public float height()
    {
        return this.y;
    }
    //endregion

    //region EqualToSize
    /**
     * Check if two sizes represent an identical size.
     *
     * @param size1
     *       Size instance to compare.
     * @param size2
     *       Other size instance to compare size1 with.
     * @return True if width and height are the same.
     */
    public static boolean EqualToSize(final CGSize size1, final CGSize size2)
    {
        // Exact float comparison. A size holding NaN never equals any size, itself included.
        return size1.x == size2.x && size1.y == size2.y;
    }
    //endregion
    //endregion

    //region Helper functions (CGSize)

    //region ApplyAffineTransform
    /**
     * Apply affine transform to CGSize width and height values.
     * @param size Used to calculate the multiplied width and height values.
     * @param transform Used to apply to both the width and height value.
     * @see CGAffineTransform
     * @return transformed size.
     */
    static CGSize ApplyAffineTransform(final CGSize size, final CGAffineTransform transform)
    {
        final CGSize s = new CGSize();
        // Only the linear part is applied; tx and ty are ignored. With a = 2 and d = 3, a 10 x 10
        // size becomes 20 x 30. A quarter turn (a = 0, b = 1, c = -1, d = 0) turns 10 x 20 into
        // -20 x 10, so the result can be negative.
        s.x = transform.a * size.x + transform.c * size.y;
        s.y = transform.b * size.x + transform.d * size.y;
        return s;
    }
    //endregion
    //endregion
}
