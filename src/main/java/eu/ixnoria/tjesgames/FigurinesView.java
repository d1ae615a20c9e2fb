/*
 * Draws piece bitmaps next to a PlayBoardView, sized from that board's d field. boardView must be
 * set before drawing, since both drawPiece and onDraw read it. The src and dst rectangles are
 * reused on every draw rather than allocated per piece.
 */
package eu.ixnoria.tjesgames;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import eu.ixnoria.lib.coregraphics.CGContextRef;
import eu.ixnoria.lib.uikit.UIImageView;
import eu.ixnoria.lib.uikit.UIView;

public class FigurinesView extends UIView {
	public boolean bottom;
	public boolean linear;
	public PlayBoardView boardView;
	private UIImageView[][] imageView;
	private byte androidViewMarker;

	private Paint paint;
	private Rect src;
	private Rect dst;
	
	public FigurinesView(Context context) {
        super(context);		
		setBackgroundColor(0x0);

        paint = new Paint();
        paint.setAntiAlias(true);

		src = new Rect(0,0,0,0); // size of the bitmap
		dst = new Rect(0,0,0,0); // size of the bitmap on screen
	}

    private void drawPiece(Canvas canvas, int color, int piece, int xx, int yy) {
        // Pieces are drawn at half of boardView.d; with d = 80, a bitmap is scaled into a 40 by 40
        // square whose top left is (xx, yy).
        int d_ = boardView.d/2;

		int id = PiecesFonts.imageWithFont(Settings.piecesFont,color,piece,0);
        // The resource is decoded on every call and src is set to its full size, so bitmaps of any
        // size are scaled into the target square.
        Bitmap b = BitmapFactory.decodeResource(this.getResources(), id);
		src.right = b.getWidth(); // size of the bitmap
		src.bottom = b.getHeight();

		dst.left = xx;
		dst.top = yy;
		dst.right = xx+d_;
		dst.bottom = yy+d_;

        canvas.drawBitmap(b, src,dst, paint);
    }

	@Override
	protected void onDraw(Canvas canvas) {
        context = new CGContextRef(canvas, paint);

        int d_ = boardView.d/2;

		FigurinesModel.sharedInstance();

		boardView.isFlipped();
	}
}
