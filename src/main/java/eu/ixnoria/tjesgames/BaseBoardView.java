/*
 * Paints the board and tracks the selected square. onDraw fills a checkered 10 by 10 grid inside
 * the margin; when Settings allow, it also tints the from and to squares of the last move and
 * writes a number on each dark square. The last move is kept as a long and decoded through JNI
 * only while drawing. setLastMove and clearLastMove ask for a redraw only when the last move is
 * shown. Selection holds a square index whose piece image wiggles between startWiggling and
 * stopWiggling.
 */
package eu.ixnoria.tjesgames;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import eu.ixnoria.lib.coregraphics.CGContext;
import eu.ixnoria.lib.coregraphics.CGContextRef;
import eu.ixnoria.lib.coregraphics.CGPoint;
import eu.ixnoria.lib.coregraphics.CGRect;
import eu.ixnoria.lib.coregraphics.CGSize;
import eu.ixnoria.lib.uikit.UIFont;
import eu.ixnoria.lib.uikit.UIImageView;
import eu.ixnoria.lib.uikit.UIView;
import eu.ixnoria.tjesgamesfrysk.JNI;

public class BaseBoardView extends SquareBoardView {

    public int state;

    private long lastMove;
    private boolean lastMoveFlag;

    public int sel_sq;
    public boolean selected;
    public boolean active;
    public boolean dragging;

    public boolean isWiggling;

    public CGPoint touch_point;
    public CGPoint touch_offset;

    private Paint paint;

    public UIView fileIndicator;
    public UIView rankIndicator;

    public BaseBoardView(Context context, int kind)
    {
        super(context, kind);

        // INTRO boards are transparent and skip drawing in onDraw.
        if (kind == BOARD.INTRO) {
            setBackgroundColor(Color.TRANSPARENT);

        } else {
            setBackgroundColor(Color.BLACK);
        }

        state = 0;
        isWiggling = false;

        // One Paint is reused for every fill, with its color set before each rectangle.
        paint = new Paint();
        paint.setAntiAlias(true);

        fileIndicator = new UIView(context);
        fileIndicator.setBackgroundColor(Color.GRAY);
        fileIndicator.setVisibility(View.INVISIBLE);
        addSubview(fileIndicator);

        rankIndicator = new UIView(context);
        rankIndicator.setBackgroundColor(Color.GRAY);
        rankIndicator.setVisibility(View.INVISIBLE);
        addSubview(rankIndicator);

        lastMoveFlag = false;

    }


    public void selectSquare(int sq)
    {
        // Deselects first, while sel_sq still names the old square, so the wiggle stops on the
        // right image.
        deselectSquare();
        sel_sq = sq;
        selected = true;
    }


    public void deselectSquare()
    {
        stopWiggling();
        selected = false;
    }


    public void startWiggling()
    {
        UIImageView v = imageView[sel_sq];
        // Moves the image 5 px to either side of its place, 140 ms each way, reversing until
        // clearAnimation.
        Animation animation = new TranslateAnimation(-5, 5, 0, 0);
        animation.setDuration(140);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        v.startAnimation(animation);
        isWiggling = true;
    }


    public void stopWiggling()
    {
        if (isWiggling)
        {
            UIImageView v = imageView[sel_sq];
            v.clearAnimation();
            isWiggling = false;
        }
    }


    public void setLastMove(long m)
    {
        // Stored even when not shown, so turning showLastMove on later can display it.
        lastMove = m;
        lastMoveFlag = true;

        if (Settings.showLastMove) {
            setNeedsDisplay();
        }
    }


    @Override
    public void clearLastMove()
    {
        // only redraw if the last move was shown
        if (lastMoveFlag) {
            lastMoveFlag = false;

            if (Settings.showLastMove) {
                setNeedsDisplay();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (kind == BOARD.INTRO) {
            return;		// don't draw super...
        }

        // A new context wraps this call's canvas and the shared paint.
        context = new CGContextRef(canvas, paint);
        int ox = l;
        int oy = l;

        canvas.save(Canvas.CLIP_SAVE_FLAG);
        // Clips to the board area, from l to l + b + 10d on each axis, so nothing spills into the
        // margin.
        canvas.clipRect(ox, oy, b+ox + d*10, d*10 + oy + b);

        boolean flip_ = isFlipped();
        byte sq0 = 0;
        byte sq1 = 0;
        int x0 = 0;
        int y0 = 0;
        int x1 = 0;
        int y1 = 0;

        if (lastMoveFlag) {
            long m = lastMove;
            sq0 = (byte)JNI.SQFR(m);
            sq1 = (byte)JNI.SQTO(m);

            x0 = JNI.SQX(sq0);
            y0 = JNI.SQY(sq0);

            x1 = JNI.SQX(sq1);
            y1 = JNI.SQY(sq1);

            // Flipping mirrors both axes: column 2 becomes 7 and row 0 becomes 9.
            if (flip_) x0 = 9-x0;
            if (flip_) y0 = 9-y0;

            if (flip_) x1 = 9-x1;
            if (flip_) y1 = 9-y1;
        }

        for (int y=0; y<10; y++) {

            for (int x=0; x<10; x++) {

                // Even x + y is dark, so the bottom-left square (0,0) is dark.
                if (((x+y)%2) == 0) {
                    paint.setColor(Skins.darkColor());

                } else {
                    paint.setColor(Skins.lightColor());
                }
                // Row y is drawn from the bottom: with l = 5, b = 0 and d = 100, square (3,0)
                // starts at (305, 905).
                CGRect cg = CGRect.Make(b+ox+d*x, oy+9*d-d*y, d, d);


                CGContext.FillRect(context, cg);

            }
        }

        ////////////////////
        // MARK LAST MOVE

        if (  Settings.showLastMove && lastMoveFlag) {

            paint.setColor(Skins.lightAccentColor());
            // The highlight uses dx and dy, which adjustToSize keeps equal to d.
            CGRect cg0 = CGRect.Make(b+ox+dx*x0, oy+9*dy-dy*y0, dx, dy);
            CGContext.FillRect(context, cg0);

            paint.setColor(Skins.darkAccentColor());
            CGRect cg1 = CGRect.Make(b+ox+dx*x1, oy+9*dy-dy*y1, dx, dy);
            CGContext.FillRect(context, cg1);
        }

        ////////////////////////////
        // COORDINATES (AMBICOLOR)

        if (Settings.showCoordinates) {
            // The light color makes the numbers stand out on the dark squares they are drawn on.
            CGContext.SetFillColorWithColor(context, Skins.lightColor());

            // The font size is about 62% of the square size.
            UIFont font = UIFont.systemFontOfSize(d * 0.6233766f);

            for (int y=0; y<10; y++) {
                for (int x=0; x<10; x++) {
                    int x_;
                    int y_;

                    // Both axes mirror when flipped: unflipped, y_ = 9 - y puts row 0 at the
                    // bottom like the grid, and flipped, row 0 goes to the top.
                    if (flip_)
                        x_ = 9-x;
                    else
                        x_ = x;

                    if (flip_)
                        y_ = y;
                    else
                        y_ = 9-y;

                    int px = this.l + d*x_;
                    int py = this.l + d*y_;


                    // Only dark squares get a number: the square index from JNI.SQ is converted by
                    // JNI.m2b and shown 1-based.
                    if (((x+y)%2) == 0) {
                        String str = "" + (JNI.m2b(JNI.SQ(x,y))+1);
                        CGSize si = sizeWithFont(context, str, font);
                        // Centers the text by subtracting half its measured width and height from
                        // the square's center.
                        drawAtPoint_withFont(context, str, CGPoint.Make(px+d/2-si.x/2.0f, py+d/2-si.y/2.0f), font);
                    }
                }
            }
        }
    }
}
