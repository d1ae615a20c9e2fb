/*
 * Lets the user edit a board position before play. Per-square color and piece codes live in
 * modelColor/modelPiece, and updatePiecesViews keeps one image per occupied square in step with
 * them, using viewColor/viewPiece to skip unchanged squares. Touch handlers pick the square whose
 * centre is nearest the finger; touchesBegan sets state 1 (occupied, drag) or 2 (empty), and
 * touchesEnded then moves a piece or calls putPiece with the palette choice in piecesModel. A long
 * press on a piece-1 square sets a count kept either in rule15num or per side in ep_sq/trans_num.
 * Positions are read from and written to a five-field text form by setup_FenPosition and
 * setup_getFenPosition.
 */
package eu.ixnoria.tjesgames;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;

import eu.ixnoria.lib.coregraphics.CGPoint;
import eu.ixnoria.lib.foundation.NSRange;
import eu.ixnoria.lib.foundation.NSString;
import eu.ixnoria.lib.mnkit.MNKit;
import eu.ixnoria.lib.mnkit.MNSoundPool;
import eu.ixnoria.lib.uikit.UIAlertView;
import eu.ixnoria.lib.uikit.UIImageView;
import eu.ixnoria.lib.uikit.UIView;
import eu.ixnoria.tjesgamesfrysk.JNI;
import eu.ixnoria.tjesgamesfrysk.R;

import util.sscanf.Sscanf;

public class SetupBoardView extends
		BaseBoardView
{
	/**
	 * Set when a touch begins and cleared on end, cancel or long press; move and end events are
	 * ignored while it is false.
	 */
	private boolean down;
	/**
	 * Becomes true once the pointer has strayed more than 2 pixels on either axis from
	 * touch_point; touchesEnded uses it to tell a tap from a drag back onto the same square.
	 */
	private boolean moved;
	private LegalBoardView	legalView;
	private Activity activity;
	/**
	 * Static, so it is shared by every instance and loaded only by the first constructor call.
	 */
	private static MNSoundPool soundPool = null;
	private static int errorSoundId;
	/**
	 * Marks an empty square; modelPiece keeps its old value there, so every check tests the color
	 * first.
	 */
	private static final int EMPTY_COLOR = 0xff;

	private int [] modelColor;
	private int [] modelPiece;
	/**
	 * Record of what the image views currently show, so a non-forced update can skip unchanged
	 * squares.
	 */
	private int [] viewColor;
	private int [] viewPiece;
	public int move_number;
	public int setupSide;
	/**
	 * Indexed by color 0 or 1; ep_sq holds one square per side (-1 for none) and trans_num the
	 * count drawn on the piece there.
	 */
	byte [] ep_sq = new byte[2];
	byte [] trans_num = new byte[2];
	/**
	 * Must be assigned before a tap reaches putPiece, which reads it without a null check.
	 */
	public SetupPiecesModel piecesModel;

	/**
	 * When true, rule15num replaces both per-side counts in the text form and is drawn on every
	 * piece of rule15color.
	 */
	boolean rule15;
	byte rule15num;
	byte rule15color;
	
	private byte ____ABSTRACT_BOARD_VIEW____;
	private byte ____UIVIEW____;
	
	public SetupBoardView(Activity a)
	{
		super(a, BOARD.SETUP);
			
		activity = a;
		Context context = a;

		if ( soundPool == null ) {
			soundPool = new MNSoundPool();
			errorSoundId = soundPool.load(context, R.raw.basso);
		}

		legalView = new LegalBoardView(context);
		legalView.setVisibility(View.INVISIBLE);
		addSubview(legalView);

		modelColor = new int[JNI.N];
		modelPiece = new int[JNI.N];
		viewColor = new int[JNI.N];
		viewPiece = new int[JNI.N];

		// Status
		setup_CurrentPosition();
		// Overrides the move number that setup_CurrentPosition just parsed.
		move_number = 1;
		
		setHasLongPressHandler(true);
	}

	public void playErrorSound()
	{
		soundPool.play(errorSoundId);
	}

	/**
	 * True only when no piece-0 pieces of either color remain and side c has two pieces against
	 * one. Example: side 0 with two piece-1 pieces and side 1 with one gives true for c == 0 and
	 * false for c == 1.
	 */
	public boolean twoAgainstOne(int c)
	{
		byte i;
		int [] numberOfPieces;

		for ( i = 0 ; i < JNI.N ; i++ )
			if ( modelColor[JNI.b2m(i)] == 0 && modelPiece[JNI.b2m(i)] == 0 )
				return false;
		for ( i = 0 ; i < JNI.N ; i++ )
			if ( modelColor[JNI.b2m(i)] == 1 && modelPiece[JNI.b2m(i)] == 0 )
				return false;

		// Only kings left: count them per side

		numberOfPieces = new int [] { 0, 0 };
		for ( i = 0 ; i < JNI.N ; i++ )
			if ( modelColor[JNI.b2m(i)] == 0 )
				numberOfPieces[0]++;
		for ( i = 0 ; i < JNI.N ; i++ )
			if ( modelColor[JNI.b2m(i)] == 1 )
				numberOfPieces[1]++;

		if ( (c == 0) && (numberOfPieces[0] == 2) && (numberOfPieces[1] == 1) )
			return true;
		if ( (c == 1) && (numberOfPieces[1] == 2) && (numberOfPieces[0] == 1) )
			return true;

		return false;
	}

	public void setup_CurrentPosition()
	{
		String fen = JNI.board2fen();
		// setup_FenPosition does only a non-forced update, so a full redraw follows.
		setup_FenPosition(fen);
		updatePiecesViews(true);
	}

	public void setup_InitialPosition()
	{
		int i;

		// Board indices 0–4 get color 1 and 45–49 color 0, all as piece 0; ep_sq, trans_num and
		// rule15 are left as they were.
		for ( i = 0 ; i < 5 ; i++ ) {
			modelColor[JNI.b2m(i)] = 1;
			modelPiece[JNI.b2m(i)] = 0;
		}
		for ( i = 5 ; i < 45 ; i++ )
			modelColor[JNI.b2m(i)] = EMPTY_COLOR;
		for ( i = 45 ; i < 50 ; i++ ) {
			modelColor[JNI.b2m(i)] = 0;
			modelPiece[JNI.b2m(i)] = 0;
		}

		setupSide = 0;
		move_number = 1;

		updatePiecesViews(true);
	}

	public void setup_EmptyPosition()
	{
		// Indexes modelColor directly rather than through JNI.b2m, which is enough because every
		// entry is cleared.
		for ( int i = 0 ; i<JNI.N ; i++ )
			modelColor[i] = EMPTY_COLOR;
		ep_sq[0] = -1;
		trans_num[0] = 0;
		ep_sq[1] = -1;
		trans_num[1] = 0;
		rule15 = false;

		this.move_number = 1;

		updatePiecesViews(true);
	}

	/**
	 * Expects five space-separated fields: placement, side, move number, then fields e and f.
	 * Returns false on an empty string or an unknown placement character, in which case the board
	 * has already been cleared.
	 */
	public boolean setup_FenPosition(String fen)
	{
		if ( fen == "" )
			return false;

		String s, d, m, e, f;
		Object[] vars = Sscanf.scan(fen, "%s %s %s %s %s", "1", "2", "3", "4", "5");
		s = (String) vars[0];
		d = (String) vars[1];
		m = (String) vars[2];
		e = (String) vars[3];
		f = (String) vars[4];

		byte n, sq = 0;
		int len = s.length();

		for (n = 0; n < JNI.N; n++)
			modelColor[n] = EMPTY_COLOR;

		// Upper-case letters give piece 1, lower-case piece 0, 'W'/'w' color 0 and 'B'/'b' color
		// 1; a digit skips that many squares and '/' is ignored. Example: "1w3" leaves square 0
		// empty, puts a color-0 piece 0 on square 1, and skips squares 2–4.
		for ( int i = 0 ; i < len ; i++ ) {
			switch ( s.charAt(i) ) {
			case 'W':
				modelColor[JNI.b2m(sq)] = 0;
				modelPiece[JNI.b2m(sq)] = 1;
				sq++;
				break;
			case 'B':
				modelColor[JNI.b2m(sq)] = 1;
				modelPiece[JNI.b2m(sq)] = 1;
				sq++;
				break;
			case 'w':
				modelColor[JNI.b2m(sq)] = 0;
				modelPiece[JNI.b2m(sq)] = 0;
				sq++;
				break;
			case 'b':
				modelColor[JNI.b2m(sq)] = 1;
				modelPiece[JNI.b2m(sq)] = 0;
				sq++;
				break;
			case '/':
				break;
			case '1':
				sq++;
				break;
			case '2':
				sq += 2;
				break;
			case '3':
				sq += 3;
				break;
			case '4':
				sq += 4;
				break;
			case '5':
				sq += 5;
				break;
			default:
				return false;
			}
		}

		// Any first character other than 'w' selects side 1.
		setupSide = (d.charAt(0) == 'w') ? 0 : 1;
		move_number = NSString.intValue(m);

		ep_sq[0] = -1;
		trans_num[0] = 0;
		ep_sq[1] = -1;
		trans_num[1] = 0;
		rule15 = false;
		rule15num = 0;

		NSRange range;
		range = NSString.rangeOfString(e, ":");
		// rangeOfString reports no match as Integer.MAX_VALUE, as tested here. A non-"-" e without
		// a colon is read as a rule15 count; rule15color is not set from the text.
		if ( NSString.isEqualToString(e, "-") == false && range.location == Integer.MAX_VALUE ) {
			rule15 = true;
			rule15num = (byte)NSString.intValue(e);
		}

		else {

			if ( NSString.isEqualToString(e, "-") == false ) {
				range = NSString.rangeOfString(e, ":");
				if ( range.location != Integer.MAX_VALUE ) {
					// Each field is "square:count" with a 1-based board index. Example: "12:3"
					// sets ep_sq to JNI.b2m(11) and trans_num to 3.
					String w = NSString.substringToIndex(e, range.location);
					String v = NSString.substringFromIndex(e, range.location + 1);
					ep_sq[0] = (byte) JNI.b2m(NSString.intValue(w) - 1);
					trans_num[0] = (byte) NSString.intValue(v);
				}
			}

			if ( NSString.isEqualToString(f, "-") == false ) {
				range = NSString.rangeOfString(f, ":");
				if ( range.location != Integer.MAX_VALUE ) {
					String w = NSString.substringToIndex(f, range.location);
					String v = NSString.substringFromIndex(f, range.location + 1);
					ep_sq[1] = (byte) JNI.b2m(NSString.intValue(w) - 1);
					trans_num[1] = (byte) NSString.intValue(v);
				}
			}
		}

		updatePiecesViews(false);

		return true;
	}

	/**
	 * Counts every piece per color and the piece-0 pieces standing on the far rows, board indices
	 * 0–4 for color 0 and 45–49 for color 1.
	 */
	public boolean setup_IsCorrectPosition(boolean doAlert)
	{
		int [] numberOfPieces;
		int [] numberOfPromotions;
		String message = "";
		byte i;

		numberOfPieces = new int [] { 0, 0 };
		numberOfPromotions = new int [] { 0, 0 };

		for ( i = 0 ; i < JNI.N ; i++ )
			if ( modelColor[JNI.b2m(i)] == 0 )
				numberOfPieces[0]++;
		for ( i = 0 ; i < JNI.N ; i++ )
			if ( modelColor[JNI.b2m(i)] == 1 )
				numberOfPieces[1]++;

		for ( i = 0 ; i < 5 ; i++ )
			if ( modelColor[JNI.b2m(i)] == 0 && modelPiece[JNI.b2m(i)] == 0 )
				numberOfPromotions[0]++;
		for ( i = 45 ; i < 50 ; i++ )
			if ( modelColor[JNI.b2m(i)] == 1 && modelPiece[JNI.b2m(i)] == 0 )
				numberOfPromotions[1]++;

		// Over five pieces on either side is checked first, so only the first failing rule's
		// message is shown.
		if ( message == "" && (numberOfPieces[0] > 5 || numberOfPieces[1] > 5) )
			message = MNKit.getString(R.string.kLoc_SetupErrorPieces);
		if ( message == "" && (numberOfPromotions[0] > 0 || numberOfPromotions[1] > 0) )
			message = MNKit.getString(R.string.kLoc_SetupErrorPromotions);

		if ( message != "" ) {
			if ( doAlert == true ) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder
				   .setTitle(R.string.kLoc_Error)
				   .setMessage(message)
				   .setIcon(android.R.drawable.ic_dialog_alert)
				   .setPositiveButton(R.string.kLoc_OK, null);
				AlertDialog alert = builder.create();
				alert.show();
			}
			// Returns false whether or not the alert is shown.
			return false;
		}

		return true;
	}

	public String setup_getFenPosition()
	{
		// Each of the N squares writes one character, plus '/' after every fifth board index, so
		// 50 squares use 60 of the 160 slots. Empty squares are written one '1' each, never
		// merged: three empty squares give "111", which setup_FenPosition reads back as three
		// skips.
		char [] s = new char[32*5];
		String m, n;
		int i;
		byte e;

		i = 0;
		for ( e = 0 ; e < JNI.N ; e++ ) {
			if ( modelColor[JNI.b2m(e)] == 0 ) {
					n = "wW";
					s[i++] = n.charAt(modelPiece[JNI.b2m(e)]);
			}
			else if ( modelColor[JNI.b2m(e)] == 1 ) {
					n = "bB";
					s[i++] = n.charAt(modelPiece[JNI.b2m(e)]);
			}
			else
				s[i++] = '1';
			if ( (e % 5) == 4 )
				s[i++] = '/';
		}
		// Replace the trailing '/' by a space
		s[--i] = ' ';
		s[++i] = (this.setupSide == 0) ? 'w' : 'b';
		s[++i] = ' ';

		// The pre-increment includes the space just written, giving length i + 1.
		m = new String(s, 0, ++i);
		m = m + this.move_number;

		m = m + " ";

		// Writes only the count in place of the two per-side fields, which matches the colon-free
		// e that setup_FenPosition reads as a rule15 count.
		if ( rule15 == true ) {
			m = m + rule15num;
			s[i++] = ' ';
			s[i++] = '-';
		}

		else {

			if ( ep_sq[0] == -1 ) {
				m = m + '-';
			}
			else {
				// Converts back to the 1-based board index used by the parser.
				m = m + (JNI.m2b(ep_sq[0])+1);
				m = m + ':';
				m = m + trans_num[0];
			}

			m = m + " ";

			if ( ep_sq[1] == -1 ) {
				m = m + '-';
			}
			else {
				m = m + (JNI.m2b(ep_sq[1])+1);
				m = m + ':';
				m = m + trans_num[1];
			}

		}

		return m;
	}

	/**
	 * Changes only the model; callers refresh the images afterwards.
	 */
	private void putPiece(int i)
	{
		JNI.SQX(i);
		int y = JNI.SQY(i);

		// Select?
		if ( piecesModel.selected() == false ) {
			// With no palette selection, a tap clears the square.
			modelColor[i] = EMPTY_COLOR;
			return;
		}

		// A man may not be placed on its own promotion row
		if ( piecesModel.piece() == 0 ) {
			// Color 1 may not place piece 0 on row 0, and color 0 may not place it on row 9; the
			// square stays unchanged and the error sound plays.
			int promotionY =
					piecesModel.color() ? 0 : 9;
			if ( y == promotionY ) {
				playErrorSound();
				return;
			}
		}

		// Tapping a square that already holds exactly the selected color and piece empties it, so
		// repeated taps toggle.
		if ( modelColor[i] == ((piecesModel.color()) ? 1 : 0) && modelPiece[i] == piecesModel.piece() )
			modelColor[i] = EMPTY_COLOR;
		else {
			modelColor[i] = (piecesModel.color()) ? 1 : 0;
			modelPiece[i] = piecesModel.piece();
		}
	}

	@Override
	public void adjustToSize() {
		super.adjustToSize();
		
		// Legal.view
		legalView.l = l;
		legalView.b = b;
		legalView.d = d;
		legalView.ox = ox;
		legalView.oy = oy;
		legalView.dx = dx;
		legalView.dy = dy;
		UIView.setSize(legalView, l+b+d*10+l, l+d*10+b+l);
		legalView.setNeedsDisplay();
	}

	/**
	 * A square is redrawn when forced or when its model differs from the view record. An emptied
	 * square only loses its image and updates viewColor.
	 */
	@Override
	public void updatePiecesViews(boolean force_upd)
	{
		for ( int sq = 0; sq < JNI.N; sq++ ) {

			boolean upd = false;

			if ( viewPiece[sq] != modelPiece[sq] )
				upd = true;

			if ( viewColor[sq] != modelColor[sq] )
				upd = true;

			if ( force_upd || upd ) {

				if ( imageView[sq] != null ) {
					removeView( imageView[sq] );
					imageView[sq] = null;
				}

				if ( modelColor[sq] == EMPTY_COLOR ) {
					viewColor[sq] = EMPTY_COLOR;
				}

				else {
					int color = modelColor[sq];
					int piece = modelPiece[sq];
					int num = 0;
					
					// The number drawn is rule15num for pieces of rule15color, otherwise trans_num
					// on the side's ep_sq square, otherwise 0. An ep_sq of -1 never equals a
					// square index.
					if ( rule15 == true ) {
						if ( rule15color == color )
							num = rule15num;
					}					
					else if ( sq == ep_sq[color] ) {
						num = trans_num[color];
					}					
					int imageid = PiecesFonts.imageWithFont(Settings.piecesFont, color, piece, num);
	
					int x = JNI.SQX(sq);
					int y = JNI.SQY(sq);
	
					// Unflipped, square x keeps its column and row y is drawn as 9 - y; flipped,
					// the mapping reverses. Example: SQX 2, SQY 0 lands in screen column 2, row 9.
					int scrx = Settings.flip ? (9 - x) : (x);
					int scry = Settings.flip ? y : (9 - y);
		
				    imageView[sq] = new UIImageView(getContext());
				    imageView[sq].setImageResource(imageid);
					UIView.setFrame(imageView[sq], l+b+scrx*dx, l+scry*dy, d, d);
					addSubview(imageView[sq]);
					viewColor[sq] = modelColor[sq];
					viewPiece[sq] = modelPiece[sq];
				}
			}
		}
	}

	protected void touchesBegan(MotionEvent event)
	{
		down = true;
		moved = false;
		
		int ox = l+b;
		int oy = l;
		int dx = d;
		int dy = d;
		
		int x = (int) event.getX();
		int y = (int) event.getY();
		touch_point = CGPoint.Make(x, y);

		byte i;

		// Calc distance from square, to define square
		int sq, px, py, scr_x, scr_y, min, min_sq, r2;
		boolean flip = Settings.flip;
		min_sq = -1;
		min = -1;

		// Searches every square for the smallest squared distance to its centre; on a tie the
		// earlier square wins.
		for ( sq = 0 ; sq < JNI.N ; sq++ ) {

			px = JNI.SQX(sq);
			py = JNI.SQY(sq);
			scr_x = flip ? (9 - px) : px;
			scr_y = flip ? py : (9 - py);
			scr_x = scr_x * dx + dx / 2;
			scr_y = scr_y * dy + dy / 2;
			scr_x += ox;
			scr_y += oy;
			r2 = (x - scr_x) * (x - scr_x) + (y - scr_y) * (y - scr_y);

			if ( min == -1 || r2 < min ) {
				min = r2;
				min_sq = sq;
			}
		}

		x -= ox;
		y -= oy;

		int x_, y_;
		x_ = x; y_ = y;

		x /= dx;
		y /= dy;

		if ( x < 0 ) x = 0;
		if ( x >= 10 ) x = 9;
		if ( y < 0 ) y = 0;
		if ( y >= 10 ) y = 9;

		// Offset of the touch from the centre of the clamped grid cell it falls in, so a dragged
		// piece keeps its grab point. Example: d = 40 and x - ox = 95 give column 2, centre 100,
		// offset -5.
		int offx = x_ - ((x) * dx + dx / 2);
		int offy = y_ - ((y) * dy + dy / 2);
		touch_offset = CGPoint.Make(offx, offy);

		i = (byte) min_sq;
		
		// Only the idle state starts a gesture.
		switch ( this.state ) {

		// Idle
		case 0:

			// Empty
			if ( modelColor[i] == EMPTY_COLOR ) {
				this.state = 2;
				break;
			}

			// Occupied
			else {
				this.state = 1;
				selectSquare(i);
				// Raises the selected image so it draws above the other pieces while dragged.
				bringSubviewToFront(imageView[sel_sq]);
				break;
			}
		}
	}

	protected void touchesMoved(MotionEvent event)
	{
		if ( this.down == false )
			return;

		int x = (int) event.getX();
		int y = (int) event.getY();
		CGPoint point = CGPoint.Make(x, y);
		
		// Check sizeable difference only
		int tox = (int) touch_point.x;
		int toy = (int) touch_point.y;
		moved |= (Math.abs(x - tox) > 2);
		moved |= (Math.abs(y - toy) > 2);

		switch ( this.state ) {

		// Occupied square pointed: drag the piece
		case 1:

			point = CGPoint.Subtract(point, touch_offset);
			// Follows the finger, minus the offset recorded when the touch began.
			UIView.setCenter(imageView[sel_sq], point);
			break;
		}

	}

	protected void touchesEnded(MotionEvent event)
	{
		if ( this.down == false )
			return;

		this.down = false;
		
		int ox = l+b;
		int oy = l;
		int dx = d;
		int dy = d;
		
		int x = (int) event.getX();
		int y = (int) event.getY();

		// Calc distance from square, to define square
		int sq, px, py, scr_x, scr_y, min, min_sq, r2;
		boolean flip = Settings.flip;
		min_sq = -1;
		min = -1;
		for ( sq = 0 ; sq < JNI.N ; sq++ ) {
			px = JNI.SQX(sq);
			py = JNI.SQY(sq);
			scr_x = flip ? (9 - px) : px;
			scr_y = flip ? py : (9 - py);
			scr_x = scr_x * dx + dx / 2;
			scr_y = scr_y * dy + dy / 2;
			scr_x += ox;
			scr_y += oy;
			r2 = (x - scr_x) * (x - scr_x) + (y - scr_y) * (y - scr_y);
			if ( min == -1 || r2 < min ) {
				min = r2;
				min_sq = sq;
			}
		}

		switch ( this.state ) {

		// Occupied square pointed
		case 1:
			this.state = 0;
			// Released on the starting square: a drag snaps the image back, while a tap applies
			// the palette through putPiece.
			if ( min_sq == sel_sq ) {
				if ( moved )
					updatePiecesViews(true);		// At set-up, just put it back
				else {
					putPiece(min_sq);
					/* Reset ep squares for position */
					if ( ep_sq[0] == min_sq )
						ep_sq[0] = -1;
					if ( ep_sq[1] == min_sq )
						ep_sq[1] = -1;

					// If Rule 15 is still correct, leave it on
					if ( rule15 ) {
						// rule15 survives only while one side still has two pieces against one.
						if ( !twoAgainstOne(0) && !twoAgainstOne(1) ) {
							rule15 = false;
							updatePiecesViews(true);
						}
					}
				}
			}
			else {
				// Moves the piece onto the nearest square, replacing whatever stood there; that
				// side's ep_sq follows it if it was the marked piece.
				int c = modelColor[sel_sq];
				modelColor[min_sq] = c;
				modelPiece[min_sq] = modelPiece[sel_sq];
				modelColor[sel_sq] = EMPTY_COLOR;
				if ( this.ep_sq[c] == sel_sq ) {
					this.ep_sq[c] = (byte) min_sq;
				}

				// If Rule 15 is still correct, leave it on
				if ( rule15 ) {
					if ( !twoAgainstOne(0) && !twoAgainstOne(1) ) {
						rule15 = false;
						updatePiecesViews(true);
					}
				}
			}
			break;

		// Empty square pointed
		case 2:
			this.state = 0;
			// A tap on an empty square always clears rule15.
			putPiece(min_sq);
			
			if ( rule15 ) {
				rule15 = false;
				updatePiecesViews(true);
			}
			
			break;
		}

		// Refresh the changed squares
		updatePiecesViews(false);
	}
	
	protected void touchesCancelled(MotionEvent event)
	{
		down = false;
		state = 0;
	}

	@Override
	protected void handleLongPress(int x, int y) {
		// Clearing down makes the rest of this gesture ignored by touchesMoved and touchesEnded.
		this.down = false;

		int ox = l+b;
		int oy = l;
		int dx = d;
		int dy = d;

		// Calc distance from square, to define square
		int sq, px, py, scr_x, scr_y, min, min_sq, r2;
		boolean flip = Settings.flip;
		min_sq = -1;
		min = -1;
		for ( sq = 0 ; sq < JNI.N ; sq++ ) {
			px = JNI.SQX(sq);
			py = JNI.SQY(sq);
			scr_x = flip ? (9 - px) : px;
			scr_y = flip ? py : (9 - py);
			scr_x = scr_x * dx + dx / 2;
			scr_y = scr_y * dy + dy / 2;
			scr_x += ox;
			scr_y += oy;
			r2 = (x - scr_x) * (x - scr_x) + (y - scr_y) * (y - scr_y);
			if ( min == -1 || r2 < min ) {
				min = r2;
				min_sq = sq;
			}
		}

		// Only occupied piece-1 squares open the dialog; choices run 0–7 when that side has two
		// pieces against one, else 0–3, with the current count preselected.
		if ( (modelColor[min_sq] != EMPTY_COLOR) && (modelPiece[min_sq] != 0) ) {

			final byte i = (byte) min_sq;
			final int c = modelColor[i];

			CharSequence items3[] = new CharSequence[] {"0", "1", "2", "3"};
			CharSequence items7[] = new CharSequence[] {"0", "1", "2", "3", "4", "5", "6", "7"};
			int num = 0;
			if ( rule15 == true ) {
				if ( rule15color == c )
					num = rule15num;
			}					
			else if ( i == ep_sq[c] ) {
				num = trans_num[c];
			}					
			final byte sq_ = i;

			CharSequence [] items = (twoAgainstOne(c)) ? items7 : items3;

			UIAlertView alertView = new UIAlertView(activity);
			
			    alertView.setSingleChoiceItems(
			    	items, num,
			        new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			                state = 0;
			                
			                int num = which;
			                
			                // In the two-against-one case the choice becomes the rule15 count for
			                // this color. Otherwise it sets this side's single ep_sq/trans_num
			                // pair, moving it from any other square, and 0 clears it. Example:
			                // choosing 2 on square 17 of color 0 sets ep_sq[0] = 17 and
			                // trans_num[0] = 2.
			                if ( twoAgainstOne(c) ) {
			                	rule15 = true;
			                	rule15num = (byte) which;
				                rule15color = (byte) c;
			                }
			                else {
			                	rule15 = false;

			                	// Zero clears the transport count
			                	if ( num == 0 ) {
		                			ep_sq[c] = (byte)-1;
		    						trans_num[c] = 0;
			                	}
			                	
			                	else {
			                		ep_sq[c] = sq_;
			    					trans_num[c] = (byte)num;
			                	}

			                }
			                // A forced redraw puts the new number on every affected piece.
			                updatePiecesViews(true);
			                dialog.dismiss();
			            }
			        }
			    );

			
			alertView.setIcon(android.R.drawable.ic_dialog_alert);
			alertView.show();
		}
	}
}
