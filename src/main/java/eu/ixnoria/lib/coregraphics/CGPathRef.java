/*
 * A path type that is an Android Path with no members of its own.
 */
package eu.ixnoria.lib.coregraphics;

import android.graphics.Path;

@SuppressWarnings("unused")
public class CGPathRef extends Path
{
}
