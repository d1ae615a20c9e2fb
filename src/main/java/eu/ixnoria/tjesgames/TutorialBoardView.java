/*
 * Paints the same small circle at the centre of each of the JNI.N squares, in the colour halfway
 * between the skin's light and dark square colours.
 */
package eu.ixnoria.tjesgames;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import eu.ixnoria.lib.coregraphics.CGContext;
import eu.ixnoria.lib.coregraphics.CGContextRef;
import eu.ixnoria.lib.coregraphics.CGRect;
import eu.ixnoria.lib.uikit.UIColor;
import eu.ixnoria.tjesgamesfrysk.JNI;

/**
 * Transparent overlay that draws a dot on every square. It takes no touches and passes kind -1.
 */
public class TutorialBoardView extends AbstractBoardView
{
	public int sq;

	private Paint paint;
	
	public TutorialBoardView(Context context)
	{
		super(context, -1);
		setBackgroundColor( 0x00000000 );
		userInteractionEnabled = false;
		
		int lightColor = Skins.lightColor(); 
		int darkColor = Skins.darkColor(); 
		// The dot colour is fixed here, so it follows the skin that is in force when the view is
		// built.
		int midColor = UIColor.scaleFromColor_toColor_factor(lightColor, darkColor, 0.5f); 
			
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor( midColor );
		paint.setStyle(Paint.Style.FILL);
	}
	  
	protected void onDraw( Canvas canvas )
	{
		// Wraps this canvas and the mid-colour paint, so CGContext drawing uses both.
		context = new CGContextRef(canvas, paint);
	    
		boolean flip_ = isFlipped();
		
	    for (int sq_=0; sq_<JNI.N; sq_++)
	    {
	        int x = JNI.SQX(sq_);
	        int y = JNI.SQY(sq_);

	        for (int i=JNI.firstMove(); i<JNI.lastMove(); i++)
	        {
	        	long m = JNI.movelist(i); 
	            if ((JNI.SQX(JNI.SQFR(m)) == JNI.SQX(this.sq)) && 
	                (JNI.SQY(JNI.SQFR(m)) == JNI.SQY(this.sq)) &&
	                (JNI.SQX(JNI.SQTO(m)) == x) &&
	                (JNI.SQY(JNI.SQTO(m)) == y))
	            {
	            }
	        }
	        boolean doit = true;
	        if (doit) 
	        {
				int x_,i;
				// Board coordinates run from 0 to 9. Flipping mirrors the column, and the row is
				// inverted only when unflipped, so row 9 is drawn at the top.
				if (flip_) { x_ = 9-x; } else { x_ = x; }
				if (flip_) { i = y; } else { i = 9-y; }

				// The radius is d/7, so with d = 70 each dot is 20 pixels across.
				float r = (float)((1.0*d)/7.0);
				float px = l+b+d*x_ + d/2;
				float py = l+d*i + d/2;
				CGContext.FillEllipseInRect( context, CGRect.Make( px-r,py-r,2.0f*r,2.0f*r));
	        }
	    }
	}
}
