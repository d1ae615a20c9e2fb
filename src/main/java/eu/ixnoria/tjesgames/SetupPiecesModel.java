/*
 * Holds the palette choice that putPiece reads: a selected flag and nr, where nr below 2 reads as
 * color false, any other value as true, and nr % 2 gives the piece code.
 */
package eu.ixnoria.tjesgames;

public class SetupPiecesModel {	

	private boolean _selected = false;
	private int _nr = 0;
	
	public void select(int nr) {
		_selected = true;
		_nr = nr;
	}
	
	public void deselect() {
		_selected = false;
	}
	
	// Getters
	
	public boolean selected() {
		return _selected;
	}
	
	public int nr() {
		return _nr;
	}
	
	public boolean color() {
		int color = (_nr < 2) ? 0 : 1;
		return color == 1;
	}
	
	public int piece() {
		return (_nr % 2);
	}
}
