/*
 * Pairs two FigurinesView objects on one board view, index 0 flagged as bottom and index 1 as top;
 * viewForSide returns the one for side 0 or 1.
 */
package eu.ixnoria.tjesgames;

import android.content.Context;

public class Figurines {
	private FigurinesView[] view = new FigurinesView[2];
	
	public Figurines(Context context, PlayBoardView boardView) {
		view[0] = new FigurinesView(context);
		view[0].bottom = true;
		view[0].boardView = boardView;

		view[1] = new FigurinesView(context);
		view[1].bottom = false;
		view[1].boardView = boardView;
	}
	
	public FigurinesView viewForSide(int side) {
		return view[side];
	}
}
