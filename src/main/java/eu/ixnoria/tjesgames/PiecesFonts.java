/*
 * Maps a font, a color, a piece kind and a variant index to a drawable resource id, and describes
 * the fonts for the settings list. The font argument never changes the result.
 */
package eu.ixnoria.tjesgames;

import eu.ixnoria.tjesgamesfrysk.R;

public class PiecesFonts {

	public static int imageWithFont(int font, int color, int piece, int index) {
		// Each table is indexed first by color (0 or 1), so any other color throws
		// ArrayIndexOutOfBoundsException.
		final int pieces_p[][] = { 
				{ R.drawable.piece_ye436wp },
				{ R.drawable.piece_ye436bp } };

		final int pieces_q[][] = { 
				{ 
					R.drawable.piece_ye436wq0,
					R.drawable.piece_ye436wq1,
					R.drawable.piece_ye436wq2,
					R.drawable.piece_ye436wq3,
					R.drawable.piece_ye436wq4,
					R.drawable.piece_ye436wq5,
					R.drawable.piece_ye436wq6,
					R.drawable.piece_ye436wq7 
				},
				{ 
					R.drawable.piece_ye436bq0,
					R.drawable.piece_ye436bq1,
					R.drawable.piece_ye436bq2,
					R.drawable.piece_ye436bq3,
					R.drawable.piece_ye436bq4,
					R.drawable.piece_ye436bq5,
					R.drawable.piece_ye436bq6,
					R.drawable.piece_ye436bq7 
				} };
		
		// Piece 0 takes the only entry of pieces_p and ignores index. Any other piece uses index 0
		// to 7 in pieces_q. Example: color 1, piece 2, index 3 gives pieces_q[1][3].
		if (piece == 0)
			return pieces_p[color][piece];
		else
			return pieces_q[color][index];
	}
	
	/**
	 * Gives the same empty name whatever the font.
	 */
	public static String fontName(int font) {
		return "";
	}
	
	/**
	 * With a single font the list has one row, and only Settings.piecesFont 0 gets the checkmark.
	 */
	public static int numberOfFonts() {
		return 1;
	}
}
