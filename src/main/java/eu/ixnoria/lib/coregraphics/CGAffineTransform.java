package eu.ixnoria.lib.coregraphics;

/**
 * The matrix [a b 0; c d 0; tx ty 1]: x' = a*x + c*y + tx, y' = b*x + d*y + ty.
 */
public class CGAffineTransform {

    public float a = 1, b, c, d = 1, tx, ty;
}
