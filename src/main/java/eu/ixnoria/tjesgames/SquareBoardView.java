package eu.ixnoria.tjesgames;

import android.content.Context;

import eu.ixnoria.lib.uikit.UIImageView;

public class SquareBoardView extends AbstractBoardView
{
	public UIImageView[] imageView;
    
	public SquareBoardView( Context context, int handler )
	{
		super(context,handler);
    
		// One slot per square index, 0 to 49, all null until set.
		imageView = new UIImageView[50];
		for (int sq=0; sq<50; sq++)
			imageView[sq] = null;
	}
}
