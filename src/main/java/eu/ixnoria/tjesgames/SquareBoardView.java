/*
 * Square-board view that keeps one image-view slot per square index, JNI.N slots in all, each
 * starting null.
 */
package eu.ixnoria.tjesgames;

import android.content.Context;

import eu.ixnoria.lib.uikit.UIImageView;
import eu.ixnoria.tjesgamesfrysk.JNI;

public class SquareBoardView extends AbstractBoardView
{
	public UIImageView[] imageView;
    
	public SquareBoardView( Context context, int kind )
	{
		super(context,kind);
    
		imageView = new UIImageView[JNI.N];
		for (int sq=0; sq<JNI.N; sq++)
			imageView[sq] = null;
	}
}
