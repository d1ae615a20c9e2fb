/*
 * Callback with a single method that receives an int.
 */
package eu.ixnoria.tjesgames;

public interface OrientationDelegate {
	
	public void pushed(int x);
}
