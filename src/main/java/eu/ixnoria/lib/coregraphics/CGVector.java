/*
 * Holds a dx, dy pair as a PointF; instances come only from Make, since the constructor is
 * private.
 */
package eu.ixnoria.lib.coregraphics;

import android.graphics.PointF;

@SuppressWarnings("unused")
public class CGVector extends PointF
{
    private CGVector(final float dx, final float dy)
    {
        super(dx, dy);
    }

    public static CGVector Make(final float dx, final float dy)
    {
        return new CGVector(dx, dy);
    }
}
