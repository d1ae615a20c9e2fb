/*
 * Draws the interactive game board and drives it: piece images over the base board, optional
 * legal-move and tutorial overlays, and a game-over banner. Position data comes through native JNI
 * calls into a private position handle. updatePiecesViews rebuilds an image only for squares
 * flagged as changed, unless forced. Touches run a state machine held in the state field across
 * touchesBegan, touchesMoved and touchesEnded: each finds the nearest square, a selected piece can
 * be dragged, and a found move index goes to the delegate's doMove. Computer moves are animated
 * forward or backward with TranslateAnimation, and captures run as a chain of legs where each
 * leg's end posts the next.
 */
package eu.ixnoria.tjesgames;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import eu.ixnoria.lib.coregraphics.CGPoint;
import eu.ixnoria.lib.mnkit.MNKit;
import eu.ixnoria.lib.mnkit.MNSoundPool;
import eu.ixnoria.lib.uikit.UIColor;
import eu.ixnoria.lib.uikit.UIImageView;
import eu.ixnoria.lib.uikit.UILabel;
import eu.ixnoria.lib.uikit.UIView;
import eu.ixnoria.tjesgamesfrysk.JNI;
import eu.ixnoria.tjesgamesfrysk.R;

public class PlayBoardView extends BaseBoardView {
	/**
	 * Shared by every instance and created by the first constructor call, so the tap sound is
	 * loaded once; playTickSound relies on some constructor having run first.
	 */
	private static MNSoundPool soundPool = null;
	private static int tapSoundId;	
	
	private Activity activity;	

	/**
	 * Receives animation-end and doMove callbacks; the animation hooks skip it when null, but
	 * touchesEnded calls doMove without a check, so it must be set before a touch can complete a
	 * move.
	 */
	public BoardDelegate delegate;	
	/**
	 * The move being animated, kept so computerAnimationForwardEnded can hand it to the delegate
	 * once the asynchronous animation finishes.
	 */
	public long animated_move;
	public UIView piecesView;
	public LegalBoardView legalView;
	public TutorialBoardView tutorialView;
	private UILabel gameOverView;  
  /**
   * Touch state machine: 0 idle, 1 dragging a piece just picked up, 2 press began off any movable
   * own piece, 3 a piece is selected and waiting, 4 dragging the already selected piece, 5 press
   * on an empty or opposing square while a piece is selected.
   */
  public int state;
  /**
   * Offset of the touch-down point from the centre of the nearest square, or null when
   * touchesBegan did not accept the touch; touchesMoved and touchesEnded return at once on null.
   */
  public CGPoint touch_offset;  
  
  
	public PlayBoardView(Activity activity, int kind) {
		super(activity, kind);	
		
		this.kind = kind;
		
		this.activity = activity;
		Context context = this.activity;
		
		if (soundPool == null) {
			soundPool = new MNSoundPool();
			tapSoundId = soundPool.load(context, R.raw.tap);
		}		
		
		piecesView = new UIView(context);
		piecesView.userInteractionEnabled = false;
		this.addSubview(piecesView);		
		
		// Official boards get no legal-move overlay, so legalView stays null there and every later
		// use checks it; tutorialView likewise exists only on tutorial boards.
		if (this.kind != BOARD.OFFICIAL) {
			legalView = new LegalBoardView(context);       
			legalView.setVisibility(View.INVISIBLE);      
			this.addSubview(legalView);
		}
		
		if (this.kind == BOARD.TUTORIAL) {
			tutorialView = new TutorialBoardView(context);
			this.addSubview(tutorialView);			
		}
		
		gameOverView = new UILabel(context);
		gameOverView.setGravity(Gravity.CENTER);	
		
		gameOverView.setTextColor(UIColor.darker(0xFF7B68EE, 0.2f));
		
		this.addSubview(gameOverView);
		
		// Allocates a native position handle owned by this view and freed in finalize, then loads
		// it the same way updateData does.
		_posdata = JNI.posdataCreate();
		JNI.posdataCopy(_posdata);
	}

	public void playTickSound() {
		soundPool.play(tapSoundId);		
	}
	
	/**
	 * Seconds per plain move; callers multiply by 1000 for TranslateAnimation, so 0.4 becomes 400
	 * ms.
	 */
	public float animationDuration() {
		return (Settings.fastAnimation ? 0.2f : 0.4f);
	}	
	
	/**
	 * Seconds per capture leg, so a capture with several legs takes that many times this value.
	 */
	public float captureAnimationDuration() {
		return (Settings.fastAnimation ? 0.25f : 0.5f);
	}	
	
	/**
	 * The user already dragged the piece, so nothing is animated: after the optional tick, both
	 * hooks fire at once and the delegate is notified synchronously.
	 */
	public void startUserAnimationForward(long m) {		
		if (Settings.useSound) {
			playTickSound();
		}
		
		animated_move = m;
		userAnimationForwardStarted();
		userAnimationForwardEnded();
	}

	public void startComputerAnimationForward_mute(long m, boolean mute) {			
		if (!mute && Settings.useSound) {
			playTickSound();
		}		
		
		animated_move = m;
		byte sq0 = (byte)JNI.SQFR(m), sq1 = (byte)JNI.SQTO(m);
		int x0 = JNI.SQX(sq0), y0 = JNI.SQY(sq0);
		int x1 = JNI.SQX(sq1), y1 = JNI.SQY(sq1);
		long bit = (1L << JNI.SQ(x0, y0));
		// pi0 is 1 when the from-square has no bit in either the Wp or Bp board of the
		// controller's position, else 0; it is kept in layout_pi for capture legs.
		byte pi0 = (byte)(((JNI.posdataBoardWp(GameController.p_posdata) | JNI.posdataBoardBp(GameController.p_posdata)) & bit) == 0 ? 1 : 0);
		boolean flip_ = isFlipped();

		// Converts to display cells: unflipped mirrors the row as 9-y, flipped mirrors the column
		// instead; e.g. square (2,0) is drawn at cell (2,9) unflipped and at (7,0) flipped.
		x0 = (flip_ ? (9-x0) : x0);
		y0 = (flip_ ? y0 : (9-y0));
		x1 = (flip_ ? (9-x1) : x1);
		y1 = (flip_ ? y1 : (9-y1));		
		
		// A capture can cross several squares, so the native layout path is built and walked leg
		// by leg from index 0; raising the image keeps it above the pieces it passes.
		if (JNI.isCapture(m)) {			
			piecesView.bringSubviewToFront(imageView[sq0]);					
			JNI.layoutMove(m);
			layout_i = 0;
			layout_pi = pi0;
			computerAnimationCaptureForward();
		} else {			
			// Offsets are relative to the image's own frame, which stays put, so the slide runs
			// from 0 to the target cell's offset; e.g. dx=40 and a two-column move gives 80.
			final Animation animation = new TranslateAnimation(0, (x1-x0)*dx, 0, (y1-y0)*dy);
			animation.setDuration((long)(1000*animationDuration()));
			animation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation a) {
					// Posting runs the hooks later on the view's message queue instead of inside
					// the animation callback.
					post(new Runnable() {
						public void run() {
							computerAnimationForwardStarted();
						}
					});
				}
				public void onAnimationRepeat(Animation a) {					
				}
				public void onAnimationEnd(Animation a) {
					post(new Runnable() {
						public void run() {
							computerAnimationForwardEnded();
						}
					});
				}
			});
			imageView[sq0].startAnimation(animation);
			computerAnimationForwardStarted();
		}
	}

	public void startComputerAnimationBackward(long m) {		
		// The view is reloaded and its images rebuilt before the move is read, so the images match
		// the controller's position when the backward slide begins.
		JNI.posdataCopy(GameController.p_posdata);
		updateData();
		updatePiecesViews(false);

		byte sq0 = (byte)JNI.SQFR(m), sq1 = (byte)JNI.SQTO(m);
		int x0 = JNI.SQX(sq0), y0 = JNI.SQY(sq0);
		int x1 = JNI.SQX(sq1), y1 = JNI.SQY(sq1);
		long bit = (1L << JNI.SQ(x0, y0));
		byte pi0 = (byte)(((JNI.posdataBoardWp(GameController.p_posdata) | JNI.posdataBoardBp(GameController.p_posdata)) & bit) == 0 ? 1 : 0);
		boolean flip_ = isFlipped();

		x0 = (flip_ ? (9-x0) : x0);
		y0 = (flip_ ? y0 : (9-y0));
		x1 = (flip_ ? (9-x1) : x1);
		y1 = (flip_ ? y1 : (9-y1));
				
				
		if (JNI.isCapture(m)) {			
			piecesView.bringSubviewToFront(imageView[sq0]);					
			JNI.layoutMove(m);
			// Backward captures walk the same path in reverse, starting at the last index and
			// counting down to 0.
			layout_i = (byte)JNI.layoutDepth();
			layout_pi = pi0;
			
			computerAnimationCaptureBackward();
		} else {			
			// Reversed offsets: the image at sq0 starts shifted onto the to-square's cell and
			// slides back to its own cell.
			final Animation animation = new TranslateAnimation((x1-x0)*dx, 0, (y1-y0)*dy, 0);
			animation.setDuration((long)(1000*animationDuration()));
			animation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation a) {
					post(new Runnable() {
						public void run() {
							computerAnimationBackwardStarted();
						}
					});
				}
				public void onAnimationRepeat(Animation a) {
				}
				public void onAnimationEnd(Animation a) {
					post(new Runnable() {
						public void run() {
							computerAnimationBackwardEnded();
						}
					});
				}
			});
			imageView[sq0].startAnimation(animation);
		}
	}

	/**
	 * Hook points paired with each animation; only the Ended variants reach the delegate.
	 */
	public void userAnimationForwardStarted() {
    if (delegate != null) {
      
    }
  }

  public void userAnimationForwardEnded() {
    if (delegate != null) {
      delegate.userAnimationEnded();
    }
  }

	public void computerAnimationForwardStarted() {
    if (delegate != null) {
      
    }
  }

  public void computerAnimationForwardEnded() {
    if (delegate != null) {
      delegate.computerAnimationForwardEnded(animated_move);
    }
  }

	public void computerAnimationBackwardStarted() {
    if (delegate != null) {
      
    }
  }

  public void computerAnimationBackwardEnded() {
    if (delegate != null) {
      // The controller's position is copied in and the images redrawn before the delegate hears of
      // it, so the board already matches when it reacts; with no delegate nothing is refreshed.
      GameController.sharedInstance();
			GameController.copyPosdata();
      
      updateData();
      updatePiecesViews(false);
      clearLastMove();
      
      delegate.computerAnimationBackwardEnded();
    }
  }
	
	/**
	 * Progress through the native capture layout: layout_i is the current path index, and
	 * layout_pi holds pi0.
	 */
	private byte layout_i, layout_pi;
	
	public void userAnimationCaptureForward() {
	}
	
	public void computerAnimationCaptureForward() {
		// There are layoutDepth legs, leg i going from layoutSq(i) to layoutSq(i+1); with depth 2
		// the path visits indices 0, 1 and 2, and the third call ends the move.
		if (layout_i == JNI.layoutDepth()) {
			computerAnimationForwardEnded();
		} else {
			// Only the image at the path's first square is animated and every offset is measured
			// from that square, so each leg starts exactly where the previous one ended.
			byte sq_orig = (byte)JNI.layoutSq(0);
			int x_orig = JNI.SQX(sq_orig), y_orig = JNI.SQY(sq_orig);

			byte sq0 = (byte)JNI.layoutSq(layout_i), sq1 = (byte)JNI.layoutSq(layout_i+1);
			int x0 = JNI.SQX(sq0), y0 = JNI.SQY(sq0);
			int x1 = JNI.SQX(sq1), y1 = JNI.SQY(sq1);			
			
			boolean flip_ = isFlipped();
			x_orig = (flip_ ? (9-x_orig) : x_orig);
			y_orig = (flip_ ? y_orig : (9-y_orig));			
			x0 = (flip_ ? (9-x0) : x0);
			y0 = (flip_ ? y0 : (9-y0));
			x1 = (flip_ ? (9-x1) : x1);
			y1 = (flip_ ? y1 : (9-y1));
			
			// Advanced before the animation starts, so the posted call at this leg's end takes the
			// next leg.
			layout_i++;
			
			final Animation animation = new TranslateAnimation((x0-x_orig)*dx, (x1-x_orig)*dx, (y0-y_orig)*dy, (y1-y_orig)*dy);			
			animation.setDuration((long)(1000*captureAnimationDuration()));
			animation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation a) {
					post(new Runnable() {
						public void run() {
							computerAnimationForwardStarted();
						}
					});
				}
				public void onAnimationRepeat(Animation a) {					
				}
				// Each leg's end schedules the next, so the chain is driven entirely by animation
				// callbacks.
				public void onAnimationEnd(Animation a) {
					post(new Runnable() {
						public void run() {
							computerAnimationCaptureForward();
						}
					});
				}
			});
			imageView[sq_orig].startAnimation(animation);
		}
	}
	
	public void computerAnimationCaptureBackward() {
		// Mirror of the forward chain: layout_i counts down, leg i goes from layoutSq(i) to
		// layoutSq(i-1), and reaching 0 ends with computerAnimationBackwardEnded.
		if (layout_i == 0) {
			computerAnimationBackwardEnded();
		} else {			
			byte sq_orig = (byte)JNI.layoutSq(0);
			int x_orig = JNI.SQX(sq_orig), y_orig = JNI.SQY(sq_orig);

			byte sq0 = (byte)JNI.layoutSq(layout_i), sq1 = (byte)JNI.layoutSq(layout_i-1);
			int x0 = JNI.SQX(sq0), y0 = JNI.SQY(sq0);
			int x1 = JNI.SQX(sq1), y1 = JNI.SQY(sq1);			
			
			boolean flip_ = isFlipped();
			x_orig = (flip_ ? (9-x_orig) : x_orig);
			y_orig = (flip_ ? y_orig : (9-y_orig));			
			x0 = (flip_ ? (9-x0) : x0);
			y0 = (flip_ ? y0 : (9-y0));
			x1 = (flip_ ? (9-x1) : x1);
			y1 = (flip_ ? y1 : (9-y1));
						
			layout_i--;
			
			final Animation animation = new TranslateAnimation((x0-x_orig)*dx, (x1-x_orig)*dx, (y0-y_orig)*dy, (y1-y_orig)*dy);			
			animation.setDuration((long)(1000*captureAnimationDuration()));
			animation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation a) {
					post(new Runnable() {
						public void run() {
							computerAnimationBackwardStarted();
						}
					});
				}
				public void onAnimationRepeat(Animation a) {					
				}
				public void onAnimationEnd(Animation a) {
					post(new Runnable() {
						public void run() {
							computerAnimationCaptureBackward();
						}
					});
				}
			});
			imageView[sq_orig].startAnimation(animation);
		}		
	}
  
	public void updateGameOverView() {
		// Slave instances leave the banner alone, visibility included.
		if (!GameController.weAreSlave) {
			if (GameController.phase == GameController.PHASE_DONE) {
				String gameOverStr = "";
        
				GameController.sharedInstance();
				// Both wins share one format string, filled with the winner's colour name, 0 for
				// white and 1 for black.
				switch (GameController.result) {
					case GameController.RESULT_WIN_WHITE:
						gameOverStr = String.format(MNKit.getString(R.string.kLoc_Game_over_win_cpp), GameController.colorName(0));           
						break;
					case GameController.RESULT_WIN_BLACK:              
						gameOverStr = String.format(MNKit.getString(R.string.kLoc_Game_over_win_cpp), GameController.colorName(1));           
						break;
					case GameController.RESULT_DRAW:
						gameOverStr = MNKit.getString(R.string.kLoc_Game_over_draw);
						break;
				}
        
        gameOverView.setText(gameOverStr);         
        
				String text = gameOverStr;
				Typeface face = Typeface.DEFAULT_BOLD;
        // Measured at a fixed 100 px first; the final size then scales linearly from the measured
        // width.
        float fontSize = 100;

				gameOverView.setTypeface(face);
				gameOverView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
				
				Rect bounds = new Rect();
				Paint textPaint = gameOverView.getPaint();                   

				// scale the font so the text fills most of the board width
				textPaint.getTextBounds(text, 0, text.length(), bounds);		
				// e.g. text measuring 400 px on an 800 px wide board gives 100*0.875*800/400=175,
				// then 175*0.95=166.25 px.
				fontSize *= (0.875*width() / bounds.width()); 
				fontSize *= 0.95;
                          
        gameOverView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);                 
        
				textPaint.getTextBounds(text, 0, text.length(), bounds);
				
				// The label covers the whole board and its gravity centres the text.
				UIView.setFrame(gameOverView, 0.0f, 0.0f, width(), height());
			}
      
			// Visible only in PHASE_DONE; any other phase hides it.
			gameOverView.setHidden(GameController.phase == GameController.PHASE_DONE ? false : true);
		}
  }	
	
  /**
   * True when any generated move between firstMove and lastMove, excluding lastMove, starts on sq;
   * an empty range gives false.
   */
  public boolean movablePiece(int sq) {
    boolean f = false;

    for (int i = JNI.firstMove(); i < JNI.lastMove(); i++) {
      long m = JNI.movelist(i);
			if (JNI.SQFR(m) == sq) {
        f = true;
        break;
      }
    }
    
    return f;
  }
  
  /**
   * Asks the native side for a move given only the square; returns its move-list index, or -1 when
   * smartMove reports none.
   */
  public int smartAttempt(int sq) {    
    int[] moveOut = new int[1];
    boolean f = JNI.smartMove(sq, moveOut);
    
    int i = moveOut[0];
    if (!f) i = -1;
    
    return i;  
  }
  
  public int moveAttempt(int sq) {
    // Packs the selected square into the high byte and the target into the low byte; e.g.
    // sel_sq=12 and sq=17 give 12*256+17=3089, and findMove writes the matching index into
    // moveOut.
    long m = (sel_sq << 8) | sq;
    int[] moveOut = new int[1];
    boolean f = JNI.findMove(m, moveOut);
    
    int i = moveOut[0];
    if (!f) i = -1;
    
    return i;      
  }
  
	public void selectSquare(int sq) {
    super.selectSquare(sq);
    
    // Shown only with the setting on, while deselectSquare hides it whatever the setting.
    if (Settings.showLegalMoves && legalView != null) {
      legalView.sq = sq;
      legalView.setVisibility(View.VISIBLE);
      legalView.invalidate();
    }
  }

  public void deselectSquare() {
    super.deselectSquare();
    
    if (legalView != null) {
      legalView.setVisibility(View.INVISIBLE);
    }
  }
	
  /**
   * Overlays copy the base metrics so they draw on the same grid; both sides measure 2l+b+10d,
   * e.g. l=4, b=6, d=40 gives 414.
   */
  public void adjustToSize() {    
    super.adjustToSize();
    
    if (legalView != null) {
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
    
		if (tutorialView != null) {
      tutorialView.l = l;
      tutorialView.b = b;       
      tutorialView.d = d;
      tutorialView.ox = ox;
      tutorialView.oy = oy;   
      tutorialView.dx = dx;
      tutorialView.dy = dy; 
      UIView.setSize(tutorialView, l+b+d*10+l, l+d*10+b+l);
      tutorialView.setNeedsDisplay();
    }
  } 
  
  private long _posdata; 

	/**
	 * The per-square changed flags that updatePiecesViews reads live in this handle.
	 */
	public void updateData() {        
		JNI.posdataCopy(_posdata);
	}

	public void updatePiecesViews(boolean force) {
		boolean flip_ = isFlipped();
    
		for (int sq = 0; sq < JNI.N; sq++) {				
			// Only changed squares are redrawn unless force is set; the flag is cleared first, so
			// the square is skipped until it changes again.
			if (force || JNI.posdataGetChanged(_posdata, sq)) {
				JNI.posdataSetChanged(_posdata, sq, false);
				int c = 0, pi = 0;
				
        // Later tests override earlier ones; a square in no board keeps c=0 and pi=0 but is
        // skipped below as empty.
        if ((JNI.posdataBoardWp(_posdata) & (1L << sq)) != 0) {
          c = 0;
          pi = 0;
        }
				if ((JNI.posdataBoardWq(_posdata) & (1L << sq)) != 0) {
          c = 0;
          pi = 1;
        }
				if ((JNI.posdataBoardBp(_posdata) & (1L << sq)) != 0) {
          c = 1;
          pi = 0;
        }
				if ((JNI.posdataBoardBq(_posdata) & (1L << sq)) != 0) {
          c = 1;
          pi = 1;
        }

        // The old image is removed in every case, so an emptied square ends with no view in
        // piecesView.
        piecesView.removeView(imageView[sq]);				

				if (!JNI.posdataSquareEmpty(_posdata, sq)) {
          
          int img;		
          int num = 0;
					// num picks an image variant: Transnum for side c on that side's Epsq square,
					// overridden on every square of c by the Rule15 count below.
					if (sq == JNI.posdataEpsq(_posdata, c)) {
						num = JNI.posdataTransnum(_posdata, c);						
					}
										
					// Applies when ply parity matches side c: an odd Rule15ply counts for the side
					// to move, an even one for the other; e.g. Rule15ply=3 gives num=DDVDN-2.
					if (JNI.posdataRule15(_posdata) && (JNI.posdataRule15ply(_posdata) % 2 == 1) == (c == JNI.posdataSide(_posdata))) {
            num = JNI.DDVDN - (JNI.posdataRule15ply(_posdata)+1)/2; 
          }
				
                   
          img = PiecesFonts.imageWithFont(Settings.piecesFont, c, pi, num);         
          
					int x = JNI.SQX(sq), y = JNI.SQY(sq);
          int x_, y_;
          x_ = x; y_ = y;
          
					if (flip_) { x_ = 9-x; }
					if (!flip_) { y_ = 9-y; }					
					
					imageView[sq] = new UIImageView(this.getContext());
					
					imageView[sq].setImageResource(img);
          
          // Intro boards draw pieces partly transparent.
          if (kind == BOARD.INTRO) {
              imageView[sq].setImageAlpha(0x33);  
          }          
					
					// Horizontal placement adds the border b after the margin l; vertical
					// placement uses l alone.
					UIView.setFrame(imageView[sq], l+b+dx*x_, l+dy*y_, d, d);

					piecesView.addSubview(imageView[sq]);
				}
			}
		}
	}
  
  
  protected void touchesBegan(MotionEvent evt) {
    // Cleared first so a rejected touch leaves touchesMoved and touchesEnded with nothing to do.
    touch_offset = null;
    
    int offx = l, offy = l;
    int sq_dx = d, sq_dy = d;  
    int x = (int)evt.getX(); 
    int y = (int)evt.getY();  
    
    clearLastMove();
    
    // Touches count only while active, in PHASE_PLAY and waiting for input; on official boards
    // with a clock in use, only while that clock runs.
    if (active && (GameController.phase == GameController.PHASE_PLAY) && (GameController.act == GameController.ACT_WAIT)) {        
      if (((this.kind != BOARD.OFFICIAL) || !JNI.useClockGet() || JNI.gameClockIsRunning())) {
        dragging = true;

        boolean flip_ = isFlipped();		
        // Board-relative coordinates: the margin l is removed before distances are computed.
        x -= offx;
        y -= offy;
        int origX = x, origY = y;

        // find the square nearest to the touch point
        byte sq = -1;
        int sqDistance = -1;
        // Squared distance to every square centre, first strict minimum wins; e.g. with d=40 a
        // touch at (85,10) against cell (2,0), centred at (100,20), gives 15*15+10*10=325.
        for (int s = 0; s < JNI.N; s++) {
          int xy_x = JNI.SQX(s); 
          int xy_y = JNI.SQY(s);          
          xy_x = (flip_ ? (9-xy_x) : xy_x);
          xy_y = (flip_ ? xy_y : (9-xy_y));
          xy_x *= sq_dx; xy_y *= sq_dy;
          xy_x += sq_dx / 2; xy_y += sq_dy / 2;
          int distance = MNKit.sqr(x-xy_x) + MNKit.sqr(y-xy_y);
          if (sqDistance == -1 || distance < sqDistance) {
            sq = (byte)s;
            sqDistance = distance;
          }
        }

        x = JNI.SQX(sq);
        y = JNI.SQY(sq);	 
        x = (flip_ ? (9-x) : x);
        y = (flip_ ? y : (9-y));	

        // Storing where inside the square the finger landed lets touchesMoved keep that grip
        // instead of jumping the piece's centre to the finger.
        touch_offset = CGPoint.Make(origX - (x * sq_dx + sq_dx / 2),
                                    origY - (y * sq_dy + sq_dy / 2));            

          
      // The file indicator spans a whole column of 10 cells, the rank indicator a whole row.
      if (Settings.showFileRankIndicator) {				
        UIView.setFrame(fileIndicator, l+b+sq_dx*x, l, sq_dx, 10*sq_dy);
        fileIndicator.setVisibility(View.VISIBLE);			
        UIView.setFrame(rankIndicator, l+b, l+sq_dy*y, 10*sq_dx, sq_dy);						
        rankIndicator.setVisibility(View.VISIBLE);
      }

        switch (state) {
          case 0:
            // A press on an empty square, an opposing piece or an own piece that cannot move
            // becomes state 2 and is resolved on release.
            if (JNI.posdataSquareEmpty(GameController.p_posdata, sq) || JNI.posdataSquareSide(GameController.p_posdata, sq) != JNI.side()) {
              state = 2;                   		
            } else {
              if (movablePiece(sq)) {
                state = 1;
                   
                selectSquare(sq);

                  // Raised so the dragged image draws above the other pieces.
                  bringSubviewToFront(imageView[sel_sq]);
              } else {                
                state = 2;                                
              } 
            }              
            break;
              
          case 3:
            // With a selection: empty or opposing goes to 5, the selected piece again starts a
            // drag in 4, and on non-official boards another movable own piece takes over the
            // selection in 1; otherwise the state stays 3.
            if (JNI.posdataSquareEmpty(GameController.p_posdata, sq) || JNI.posdataSquareSide(GameController.p_posdata, sq) != JNI.side()) {
              state = 5;                   		
            } else {
              if (sq == sel_sq) {
                state = 4;
                
                deselectSquare();
                selectSquare(sq);

                  bringSubviewToFront(imageView[sel_sq]);                
              } else {                 
                if (state == 3 && kind != BOARD.OFFICIAL && movablePiece(sq)) {
                  state = 1;
                  
                  deselectSquare();
                  selectSquare(sq);
                }                 
              }                
            }
            break;
        }

      }
    }
  } 
  
  protected void touchesMoved(MotionEvent evt) {  
    if (touch_offset == null) {
      return;
    }  
  
    int offx = l, offy = l;
    int sq_dx = d, sq_dy = d;   
    
    int x = (int)evt.getX(); 
    int y = (int)evt.getY();  
    CGPoint point = CGPoint.Make(x, y);  
    
    // Intro boards show no dragging.
    if (kind == BOARD.INTRO) {
      return;
    }     
    
    if (active && (GameController.phase == GameController.PHASE_PLAY) && (GameController.act == GameController.ACT_WAIT)) {
      dragging = false;
      
      boolean flip_ = isFlipped();		

      x -= offx;
      y -= offy;      
      
      byte sq = -1;
      int sqDistance = -1;
      for (int s = 0; s < JNI.N; s++) {
        int xy_x = JNI.SQX(s); 
        int xy_y = JNI.SQY(s);          
        xy_x = (flip_ ? (9-xy_x) : xy_x);
        xy_y = (flip_ ? xy_y : (9-xy_y));
        xy_x *= sq_dx; xy_y *= sq_dy;
        xy_x += sq_dx / 2; xy_y += sq_dy / 2;
        int distance = MNKit.sqr(x-xy_x) + MNKit.sqr(y-xy_y);
        if (sqDistance == -1 || distance < sqDistance) {
          sq = (byte)s;
          sqDistance = distance;
        }
      }
      
      int xy_x = JNI.SQX(sq);
      int xy_y = JNI.SQY(sq);	 
      xy_x = (flip_ ? (9-xy_x) : xy_x);
      xy_y = (flip_ ? xy_y : (9-xy_y));      
      
      // The indicators follow the square under the finger; touchesBegan already made them visible.
      if (Settings.showFileRankIndicator) {				
        UIView.setFrame(fileIndicator, l+b+sq_dx*xy_x, (offy), sq_dx, 10*sq_dy);						
        UIView.setFrame(rankIndicator, l+b, (offy)+sq_dy*xy_y, 10*sq_dx, sq_dy);  
      }
      
      switch (state) {
        case 1:
        case 4:				
          // Only states 1 and 4 drag; the image centre follows the finger minus the stored offset.
          point = CGPoint.Subtract(point, touch_offset);          
          UIView.setCenter(imageView[sel_sq], point);
          break;
      }
    }
  }  
  
  protected void touchesEnded(MotionEvent evt) {
    if (touch_offset == null) {
      return;
    }
    
    int offx = l, offy = l;
    int sq_dx = d, sq_dy = d;   
    
    int x = (int)evt.getX(); 
    int y = (int)evt.getY();  
    Point point = new Point(x, y);
    
    if (kind == BOARD.INTRO) {
      return;
    }  

    if (active && (GameController.phase == GameController.PHASE_PLAY) && (GameController.act == GameController.ACT_WAIT)) {
      dragging = false;
      
      boolean flip_ = isFlipped();		
      
      x -= offx;
      y -= offy;
      
      byte sq = -1;
      int sqDistance = -1;
      for (int s = 0; s < JNI.N; s++) {
        int xy_x = JNI.SQX(s); 
        int xy_y = JNI.SQY(s);          
        xy_x = (flip_ ? (9-xy_x) : xy_x);
        xy_y = (flip_ ? xy_y : (9-xy_y));
        xy_x *= sq_dx; xy_y *= sq_dy;
        xy_x += sq_dx / 2; xy_y += sq_dy / 2;
        int distance = MNKit.sqr(x-xy_x) + MNKit.sqr(y-xy_y);
        if (sqDistance == -1 || distance < sqDistance) {
          sq = (byte)s;
          sqDistance = distance;
        }
      }  

      if (Settings.showFileRankIndicator) {
        fileIndicator.setVisibility(View.INVISIBLE);
        rankIndicator.setVisibility(View.INVISIBLE);
      }
      
      switch (state) {          
        case 1:		
          // Released on an own piece, its starting square included: with smart moves on, a move
          // found by smartMove is played; otherwise the piece snaps back and waits in state 3.
          if (!JNI.posdataSquareEmpty(GameController.p_posdata, sq) && JNI.posdataSquareSide(GameController.p_posdata, sq) == JNI.side()) {		
            int moveIndex = smartAttempt(sq);

            if (Settings.useSmartMove && moveIndex != -1) {				          
                state = 0;

              deselectSquare();
                delegate.doMove(moveIndex);
            } else {
                state = 3;

              int xy_x = JNI.SQX(sel_sq);
              int xy_y = JNI.SQY(sel_sq);	 
              xy_x = (flip_ ? (9-xy_x) : xy_x);
              xy_y = (flip_ ? xy_y : (9-xy_y));							
              
              
              // Snaps the dragged image back to the centre of its cell.
              this.setCenter(imageView[sel_sq], CGPoint.Make(ox+b+dx*xy_x+dx/2, oy+dy*xy_y+dy/2)); 
              
              startWiggling();
            }
          } else {
            // Released on an empty or opposing square: tries the move from sel_sq to it.
            int moveIndex = moveAttempt(sq);
            
            if (moveIndex == -1) {                    		
                state = 3;
                
              int xy_x = JNI.SQX(sel_sq);
              int xy_y = JNI.SQY(sel_sq);	 
              xy_x = (flip_ ? (9-xy_x) : xy_x);
              xy_y = (flip_ ? xy_y : (9-xy_y));			     
          
              this.setCenter(imageView[sel_sq], CGPoint.Make(ox+b+dx*xy_x+dx/2, oy+dy*xy_y+dy/2)); 
              
              startWiggling();
            } else {
                state = 0;

              deselectSquare();
                delegate.doMove(moveIndex);
            }
          }
          break;
            
        case 2:
          // State 2 release: a movable own piece under the finger becomes selected in state 3;
          // anything else returns to 0.
          if (JNI.posdataSquareEmpty(GameController.p_posdata, sq) || JNI.posdataSquareSide(GameController.p_posdata, sq) != JNI.side()) {
              state = 0;                
          } else {
            if (movablePiece(sq)) {			  
              state = 3;
              selectSquare(sq);
                
                startWiggling();
            } else {                
                state = 0;              
              deselectSquare();
            }
					}        
          break;
          
        case 4:
          // State 4 release on an empty or opposing square acts like a state 1 drop there.
          if (JNI.posdataSquareEmpty(GameController.p_posdata, sq) || JNI.posdataSquareSide(GameController.p_posdata, sq) != JNI.side()) {
            int moveIndex = moveAttempt(sq);        		                  
            
            if (moveIndex == -1) {
              state = 3;

              int xy_x = JNI.SQX(sel_sq);
              int xy_y = JNI.SQY(sel_sq);	 
              xy_x = (flip_ ? (9-xy_x) : xy_x);
              xy_y = (flip_ ? xy_y : (9-xy_y));							

              this.setCenter(imageView[sel_sq], CGPoint.Make(ox+b+dx*xy_x+dx/2, oy+dy*xy_y+dy/2)); 

              startWiggling();
            } else {
                state = 0;

              deselectSquare();
                delegate.doMove(moveIndex);
            }
          } else {				
            // Released back on the selected square: a move from sel_sq to itself is tried; if
            // none, official boards keep the selection in 3, others put the piece back and clear
            // it, leaving state 0.
            if (sq == sel_sq) {              
                state = 0;

              int moveIndex = moveAttempt(sq);              
              if (moveIndex == -1) {
                if (kind == BOARD.OFFICIAL) {
                  state = 3;

                  int xy_x = JNI.SQX(sel_sq);
                  int xy_y = JNI.SQY(sel_sq);	 
                  xy_x = (flip_ ? (9-xy_x) : xy_x);
                  xy_y = (flip_ ? xy_y : (9-xy_y));							

                  this.setCenter(imageView[sel_sq], CGPoint.Make(ox+b+dx*xy_x+dx/2, oy+dy*xy_y+dy/2)); 

                  startWiggling();
                } else {                                         
                  int xy_x = JNI.SQX(sel_sq);
                  int xy_y = JNI.SQY(sel_sq);	 
                  xy_x = (flip_ ? (9-xy_x) : xy_x);
                  xy_y = (flip_ ? xy_y : (9-xy_y));							

                  this.setCenter(imageView[sel_sq], CGPoint.Make(ox+b+dx*xy_x+dx/2, oy+dy*xy_y+dy/2)); 

                  deselectSquare();
                }
              } else {              
                deselectSquare();
                delegate.doMove(moveIndex);
              }
            } else {				
              // Dropped on a different own piece: snaps back and keeps the selection.
              state = 3;

              int xy_x = JNI.SQX(sel_sq);
              int xy_y = JNI.SQY(sel_sq);	 
              xy_x = (flip_ ? (9-xy_x) : xy_x);
              xy_y = (flip_ ? xy_y : (9-xy_y));							

              this.setCenter(imageView[sel_sq], CGPoint.Make(ox+b+dx*xy_x+dx/2, oy+dy*xy_y+dy/2)); 

              startWiggling();
            }
          }
          break;
          
        case 5:
          // State 5 release on an empty square tries the move there; on failure official boards
          // keep the selection in 3 without wiggling, others clear it.
          if (JNI.posdataSquareEmpty(GameController.p_posdata, sq)) {            
            int moveIndex = moveAttempt(sq);        		       
            
            if (moveIndex == -1) {
              if (kind == BOARD.OFFICIAL) {
                this.state = 3; 
              } else {
                state = 0;
                deselectSquare();
              }                              
            } else {
              state = 0;
              
              deselectSquare();
              delegate.doMove(moveIndex);
            }
          } else {			
            // Released on an occupied square: official boards keep the selection; others clear it
            // when it is the selected square, and otherwise keep it in 3.
            if (kind == BOARD.OFFICIAL) {
              state = 3;
              startWiggling();
            } else {   
              if (sq == sel_sq) {
                state = 0;
                deselectSquare();
              } else {
                if (state == 5) {
                  state = 3; 

                  startWiggling();
                }    
              }                
            }
          } 
          break;
      }
    }
  }  
  
  /**
   * Returns the state to 0, puts a selected piece back on its square and hides the file and rank
   * indicators.
   */
  protected void touchesCancelled(MotionEvent evt) {
    state        = 0;	
    if (selected) {
      deselectSquare();
      // force is needed because a drag moves the image without marking any square as changed.
      updatePiecesViews(true);
    }
    
    if (Settings.showFileRankIndicator) {
      fileIndicator.setVisibility(View.INVISIBLE);
      rankIndicator.setVisibility(View.INVISIBLE);
    }
  }

	protected void finalize() {
		// Frees the native handle made in the constructor; _posdata must not be used after this.
		JNI.posdataDelete(_posdata);
	}  
}
