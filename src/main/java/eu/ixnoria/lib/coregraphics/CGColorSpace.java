/*
 * Integer rendering-intent codes; CGContext.SetRenderingIntent takes one of these ints but does
 * not act on it.
 */
package eu.ixnoria.lib.coregraphics;

public class CGColorSpace {
	
	public final static int kCGRenderingIntentDefault = 0;

	public final static int kCGRenderingIntentPerceptual = 3;

	public final static int kCGRenderingIntentRelativeColorimetric = 2;
	
	public final static int kCGRenderingIntentAbsoluteColorimetric = 1;

	public final static int kCGRenderingIntentSaturation = 4;

}
