/*
 * Draws a checkerboard filling the screen and covers it with a grey diagonal gradient. Width and
 * height are cached from MNDisplay in the constructor and in configure, which must run after the
 * display size or orientation changes so that the frame and the cached size match again.
 */
package eu.ixnoria.tjesgames;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;

import eu.ixnoria.lib.coregraphics.CGGradientRef;
import eu.ixnoria.lib.mnkit.MNDisplay;
import eu.ixnoria.lib.uikit.UIView;

public class IntroView extends UIView {
	
	private int width,height;
	private Paint paint;
	private UIView gradientView;

	public IntroView(Context context) {
		super(context);
		
		// Black shows through wherever the squares do not reach.
		setBackgroundColor(0xFF000000);
		
		width=MNDisplay.getWidth();
		height=MNDisplay.getHeight();
		paint=new Paint();
		paint.setAntiAlias(true);
		
		gradientView=new UIView(context);
		addSubview(gradientView);
		
		// The gradient view is a child, so it draws after onDraw and overlays the board, fading
		// from opaque grey at top-left to fully transparent at bottom-right.
		CGGradientRef drawable=new CGGradientRef();
		drawable.setOrientation(GradientDrawable.Orientation.TL_BR);
		drawable.setColors(new int[]{0xFF9F9F9F,0xD69F9F9F,0x009F9F9F});
		gradientView.setBackground(drawable);
	}
	
	public void configure() {
		width=MNDisplay.getWidth();
		height=MNDisplay.getHeight();
		
		UIView.setFrame(this,0,0,width,height);
		UIView.setFrame(gradientView,0,0,width,height);
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int side,x0,y0;
		int x,y;
		
		// Square size is a tenth of the shorter side; on a 1080 by 1920 portrait screen this gives
		// 108 px.
		if(MNDisplay.isPortrait())
			side=width/10;
		else
			side=height/10;
		
		/* checkerboard, anchored at the bottom-right corner */
		for(y=0; y*side<frame.size().y; y++) {
			for(x=0; x*side<frame.size().x; x++) {

				// Column x counts leftward from the right edge and row y counts upward from the
				// bottom.
				x0=width-x*side;
				y0=height-y*side;

				{
					// Squares with odd x+y are dark, so the bottom-right square (0,0) is light.
					if((x+y)%2==1)
						paint.setColor(Skins.darkColor());
					else
						paint.setColor(Skins.lightColor());

					canvas.drawRect(x0-side,y0-side,x0,y0, paint);
				}
			}
		}
	}
}
