/*
 * Exposes GradientDrawable under the gradient reference type, adding nothing.
 */
package eu.ixnoria.lib.coregraphics;

import android.graphics.drawable.GradientDrawable;

public class CGGradientRef extends GradientDrawable {}
