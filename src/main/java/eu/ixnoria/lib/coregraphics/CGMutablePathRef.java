/*
 * A path whose setOffset takes absolute offsets: calling (5,0) then (8,0) shifts it 3 further.
 */
package eu.ixnoria.lib.coregraphics;

public class CGMutablePathRef extends CGPathRef {
	private int offset_x = 0;
	private int offset_y = 0;
	
	public void setOffset(int x, int y) {
		int dx = x - offset_x;
		int dy = y - offset_y;

		offset(dx, dy);
		
		offset_x = x;
		offset_y = y;
	}
}
