/*
 * Base view for a 10 by 10 board whose size comes from three values: square size d, outer margin l
 * on each side and an extra band b, so width and height are 2l + b + 10d. The resize methods pick
 * a screen dimension by device type and orientation and set d, b and l. They then call
 * adjustToSize, which copies those values into the origin and step fields, resizes the view and
 * calls the updatePiecesViews hook. Orientation and flipping depend on GameController.players,
 * Settings and JNI.side().
 */
package eu.ixnoria.tjesgames;

import android.content.Context;

import eu.ixnoria.lib.mnkit.MNDisplay;
import eu.ixnoria.lib.uikit.UIView;
import eu.ixnoria.tjesgamesfrysk.JNI;

public class AbstractBoardView extends UIView {

    public int kind;

    // sizes
    public int l;
    public int b;
    public int d;

    private boolean lastMoveFlag;

    public int dx, dy;
    public int ox, oy;


    public AbstractBoardView(Context context, int kind_)
    {
        super(context);
        kind = kind_;
        lastMoveFlag = false;
    }


    /**
     * Only a two-player game on a board other than OFFICIAL uses the pieces orientation from
     * Settings.
     */
    public int ourOrientation() {
        if (GameController.players==2 && kind!=BOARD.OFFICIAL) {
            return Settings.piecesOrientation;
        } else {
            return Settings.ORIENTATION_STANDARD;
        }
    }


    public boolean isFlipped()
    {
        boolean flip_ = Settings.flip;

        // Side-by-side orientation ignores Settings.flip: the board is flipped exactly when
        // JNI.side() returns 1.
        if (ourOrientation()==Settings.ORIENTATION_SIDEBYSIDE) {
            if (JNI.side() == 1) {
                flip_ = true;
            } else {
                flip_ = false;
            }
        }
        return flip_;
    }

    public int width(){
        return (l + b + d*10 + l);
    }


    public int height()
    {
        return (l + d*10  + b + l);
    }


    public void resizeToFullPortrait()
    {
        if (MNDisplay.isPhone()) {
            resizeToFullPortraitPhone();

        } else {
            resizeToFullPortraitTablet();
        }
    }


    public void resizeToFullLandscape()
    {
        if (MNDisplay.isPhone()) {
            resizeToFullLandscapePhone();

        } else {
            resizeToFullLandscapeTablet();
        }
    }



    /**
     * Example: a width of 1080 gives d = 108 and l = round(5.4) = 5, so width() is 1090; INTRO
     * boards get no margin.
     */
    public void resizeToFullPortraitPhone()
    {
        int w = MNDisplay.getWidth();

        if(kind==BOARD.INTRO) {
            d = w/10;
            b = 0;
            l = 0;

        } else {
            d = w/10;
            b = 0;
            l = (int)Math.round(1.0*w/200);
        }
        adjustToSize();
    }


    /**
     * Example: a height of 720 gives d = 72 and l = round(4.5) = 5, so height() is 730.
     */
    public void resizeToFullLandscapePhone()
    {
        int h = MNDisplay.getHeight();

        if(kind==BOARD.INTRO) {
            d = h/10;
            b = 0;
            l = 0;

        } else {
            d = h/10;
            b = 0;
            l = (int)Math.round(1.0*h/160);
        }
        adjustToSize();
    }


    public void resizeToFullPortraitTablet()
    {
        int w = MNDisplay.getWidth();

        if(kind==BOARD.INTRO) {
            d = (int)(w/10.0);
            b = 0;
            l = 0;

        } else {
            d = (int)(w/10.0);
            b = 0;
            l = (int)Math.round(1.0*w/200);
        }

        adjustToSize();
    }


    /**
     * Uses 7/8 of the content height, in integer steps: 800 gives 800*7/8 = 700, then d = 70 and l
     * = 4.
     */
    public void resizeToLandscapeTablet()
    {
        int h = MNDisplay.getContentHeight();

        d = h * 7/8 / 10;
        b = 0;
        l = (int)Math.round(1.0*h/200);

        adjustToSize();
    }


    public void resizeToFullLandscapeTablet()
    {
        int h = MNDisplay.getHeight();

        if (kind==BOARD.INTRO) {
            d = h/10;
            b = 0;
            l = 0;
        } else {
            d = h/10;
            b = 0;
            l = (int)Math.round(1.0*h/200);
        }
        adjustToSize();
    }


    /**
     * dx and dy stay equal to d, and ox and oy stay equal to l; BaseBoardView uses both d and dx
     * when drawing the grid.
     */
    public void adjustToSize()
    {
        // origin and square step follow from the margin and square size
        ox = l;
        oy = l;

        dx = d;
        dy = d;

        UIView.setSize(this, width(), height());
        updatePiecesViews(true);
    }


    public void clearLastMove()
    {
        if (lastMoveFlag) {
            lastMoveFlag = false;
        }
    }


    public void updateData()
    {

    }


    public void updatePiecesViews(boolean on) {

    }
}
