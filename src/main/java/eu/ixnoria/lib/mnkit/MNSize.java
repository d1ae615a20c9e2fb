/*
 * A mutable pair of integer width and height, both starting at zero.
 */
package eu.ixnoria.lib.mnkit;

public class MNSize {

    public int width;
    public int height;
}
