/*
 * Overlay that marks with a dot every square the piece on sq can legally move to. It takes no
 * touches and draws on a transparent background, so the board beneath stays visible. The caller
 * sets sq and then invalidates the view; each draw scans the native move list from JNI.firstMove()
 * to JNI.lastMove().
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

public class LegalBoardView extends AbstractBoardView {
	
	/**
	 * Square whose moves are shown; only its x and y coordinates are compared against move
	 * origins.
	 */
	public int sq;
	
	private Paint paint;
	
	public LegalBoardView(Context context) {
		super(context,BOARD.LEGAL);
		
		setBackgroundColor(0);
		userInteractionEnabled=false;
		
		int light=Skins.lightColor(),dark=Skins.darkColor();
		// Dots use the colour halfway between the skin's light and dark squares, so they show on
		// both.
		int midpoint=UIColor.scaleFromColor_toColor_factor(light, dark, 0.5f);
		
		paint=new Paint();
		paint.setAntiAlias(true);
		paint.setColor(midpoint);
		paint.setStyle(Paint.Style.FILL);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int x_,y_;
		long m;
		boolean doit;
		
		/* draw a dot on every square the piece on sq can move to */
		context=new CGContextRef(canvas, paint);
		
		boolean flip_=isFlipped();

		// For each board square, scans every move in the list, giving squares times moves checks
		// per draw.
		for(int sq_=0; sq_<JNI.N; sq_++) {
			x_=JNI.SQX(sq_);
			y_=JNI.SQY(sq_);
			
			doit=false;
			for(int i=JNI.firstMove();i<JNI.lastMove();i++) {
				m=JNI.movelist(i);

				// Origins and targets are matched by x and y coordinates rather than by square
				// number.
				if(JNI.SQX(JNI.SQFR(m))==JNI.SQX(sq) && JNI.SQY(JNI.SQFR(m))==JNI.SQY(sq)) {
					if(JNI.SQX(JNI.SQTO(m))==x_ && JNI.SQY(JNI.SQTO(m))==y_)
						doit=true;
				}
			}
			if(doit) {
				// Exactly one axis is mirrored: x when flipped, y otherwise; flipped, column 2
				// becomes 7.
				if(flip_)
					x_=9-x_;
				if(!flip_)
					y_=9-y_;
				
				// Dot radius is one seventh of d, centred in its cell.
				float r=(float)(d*1.0/7.0);
				float x=l+b+d*x_+d/2;
				float y=l+d*y_+d/2;

				CGContext.FillEllipseInRect(context, CGRect.Make(x-r,y-r,2.0f*r,2.0f*r));
			}
		}
	}
}
