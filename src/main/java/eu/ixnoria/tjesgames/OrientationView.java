/*
 * Shows one piece-orientation choice as a tappable preview: a gray square board holding two piece
 * images, two player icons outside the board, and a small circle view that sits on one of the
 * icons. The constructor builds the subviews once. configureView places them around the center
 * given by the public width and height, and nr picks the arrangement. direction then moves the
 * circle to one player and, for choices 1 and 3, also moves or rotates the pieces. A touch reports
 * nr to the delegate.
 */
package eu.ixnoria.tjesgames;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;

import eu.ixnoria.lib.coregraphics.CGPoint;
import eu.ixnoria.lib.coregraphics.CGSize;
import eu.ixnoria.lib.uikit.UIImageView;
import eu.ixnoria.lib.uikit.UIView;
import eu.ixnoria.tjesgamesfrysk.R;

public class OrientationView extends UIView {

	/**
	 * Must be set before the view can be touched, because touchesEnded calls it with no null
	 * check.
	 */
	public OrientationDelegate delegate;
	
	/**
	 * Choice number: 0 to 3 each have a layout. Any other value places neither players nor pieces,
	 * and direction ignores it.
	 */
	private int nr;
	/**
	 * Center of this view and board side length. They are set by configureView and read by
	 * direction, so direction gives correct piece positions only after configureView has run.
	 */
	private int cx, cy, d;

	private OrientationCircleView circle;

	private final int PLAYER0 = R.drawable.glyphish_111_user_white;
	private final int PLAYER1 = R.drawable.glyphish_111_user_black;
	
	/**
	 * Read once when the view is built, so a later font change shows only in newly created views.
	 */
	private final int FONT = Settings.piecesFont;
	/**
	 * Piece 0 makes PiecesFonts.imageWithFont use its single-image table.
	 */
	private final int PIECE = 0;

	/**
	 * Index 0 and 1 of player and piece go together: direction puts the circle on player[0] when
	 * dir is true.
	 */
	private UIImageView[] player = new UIImageView[2];
	private UIImageView[] piece = new UIImageView[2];
	private UIView board;

	/**
	 * Filled in by the owner before configureView. Left at zero, the board is centered on the
	 * view's top-left corner.
	 */
	public int width, height;

	public OrientationView(Context context, int nr) {
		super(context);
		this.nr = nr;

		circle = new OrientationCircleView(context);
		addSubview(circle);

		UIImageView player0 = new UIImageView(context);
		player[0] = player0;
		player0.setImageResource(PLAYER0, 48, 42);
		addSubview(player0);

		UIImageView player1 = new UIImageView(context);
		player[1] = player1;
		player1.setImageResource(PLAYER1, 48, 42);
		addSubview(player1);

		UIView board = new UIView(context);
		this.board = board;
		board.setBackgroundColor(Color.GRAY);
		board.userInteractionEnabled = false;
		addSubview(board);

		// The pieces are subviews of board, so their centers below are in board coordinates (0 to
		// d), not in this view's coordinates.
		UIImageView piece0 = new UIImageView(context);
		piece[0] = piece0;
		int img = PiecesFonts.imageWithFont(FONT, 0, PIECE, 0);
		piece0.setImageResource(img, 80, 80);
		board.addSubview(piece0);

		UIImageView piece1 = new UIImageView(context);
		piece[1] = piece1;
		img = PiecesFonts.imageWithFont(FONT, 1, PIECE, 0);
		piece1.setImageResource(img, 80, 80);
		board.addSubview(piece1);
	}
	
	public void configureView() {
		// Example: width 540 and height 856 give cx 270 and cy 428. The board then spans y 288 to
		// 568, and the icons sit 60 below it at y 628, x 230 and 310.
		d = 280;
		cx = width / 2;
		cy = height / 2;
		
		UIView.setSize(circle, CGSize.Make(80, 80));
		UIView.setSize(board, CGSize.Make(d, d));
		UIView.setCenter(board, CGPoint.Make(cx, cy));
		
		switch (nr) {
		case 0:
			UIView.setCenter(player[0], CGPoint.Make(cx -40, cy +d/2 +60));
			UIView.setCenter(player[1], CGPoint.Make(cx +40, cy +d/2 +60));
			// Inside the 280 board: piece[0] at (140, 220) near the bottom, piece[1] at (140, 60)
			// near the top.
			UIView.setCenter(piece[0], CGPoint.Make(d/2, d -60));
			UIView.setCenter(piece[1], CGPoint.Make(d/2, 60));
			break;
		
		case 1:
			// Pieces are not placed here: direction puts them on each tick.
			UIView.setCenter(player[0], CGPoint.Make(cx -40, cy +d/2 +60));
			UIView.setCenter(player[1], CGPoint.Make(cx +40, cy +d/2 +60));
			break;
			
		case 2:
			// Players go below and above the board, and piece[1] stays turned 180 degrees for
			// good.
			UIView.setCenter(player[0], CGPoint.Make(cx, cy +d/2 +60));
			UIView.setCenter(player[1], CGPoint.Make(cx, cy -d/2 -60));
			UIView.setCenter(piece[0], CGPoint.Make(d/2, d -60));
			UIView.setCenter(piece[1], CGPoint.Make(d/2, 60));
			piece[1].setRotation(180);
			break;

		case 3:
			UIView.setCenter(player[0], CGPoint.Make(cx, cy +d/2 +60));
			UIView.setCenter(player[1], CGPoint.Make(cx, cy -d/2 -60));
			// Rotation is left to direction, which turns both pieces together.
			UIView.setCenter(piece[0], CGPoint.Make(d/2, d -60));
			UIView.setCenter(piece[1], CGPoint.Make(d/2, 60));
			break;

		default:
			break;
		}
	}

	/**
	 * The circle copies a player's current center, so configureView must have placed the players
	 * first.
	 */
	public void direction(boolean dir) {
		
		switch (nr) {
		case 2:
		case 0:
			if (dir)
				UIView.setCenter(circle, UIView.center(player[0]));
			else
				UIView.setCenter(circle, UIView.center(player[1]));
			break;

		// Swaps the two pieces between the top and bottom of the board as dir flips.
		case 1:
			if (dir) {
				UIView.setCenter(circle, UIView.center(player[0]));
				UIView.setCenter(piece[0], CGPoint.Make(d/2, d -60));
				UIView.setCenter(piece[1], CGPoint.Make(d/2, 60));
			} else {
				UIView.setCenter(circle, UIView.center(player[1]));
				UIView.setCenter(piece[0], CGPoint.Make(d/2, 60));
				UIView.setCenter(piece[1], CGPoint.Make(d/2, d -60));
			}
			break;
			
		case 3:
			// Turns both pieces upright when dir is true and 180 degrees when it is false.
			if (dir) {
				UIView.setCenter(circle, UIView.center(player[0]));
				piece[0].setRotation(0);
				piece[1].setRotation(0);
			} else {
				UIView.setCenter(circle, UIView.center(player[1]));
				piece[0].setRotation(180);
				piece[1].setRotation(180);
			}
			break;
			
		default:
			break;
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Placement is redone only when the bounds changed, so a plain relayout keeps the
		// positions that direction set.
		if (changed)
			configureView();
		super.onLayout(changed, left, top, right, bottom);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is always 856 pixels, whatever the parent offers.
		int fixedHeight = 856;
		super.onMeasure(widthMeasureSpec, fixedHeight);
		setMeasuredDimension(widthMeasureSpec, fixedHeight);
	}

	@Override
	protected void touchesEnded(MotionEvent event) {
		delegate.pushed(nr);
	}
}
