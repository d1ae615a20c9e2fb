/*
 * Plain Button subclass with public font, frame and tag fields and protected width and height; tag
 * starts at 0.
 */
package eu.ixnoria.lib.uikit;

import android.content.Context;
import android.widget.Button;

import eu.ixnoria.lib.coregraphics.CGRect;

public class UIButton extends Button {
	public UIFont font;
	protected int width;
	protected int height;

	public CGRect frame;
	
	public int tag = 0;
	
	public UIButton(Context context) {
		super(context);
	}
}
