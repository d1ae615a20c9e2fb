/*
 * Callback a GameController listener gets on each update, after the position has been copied.
 */
package eu.ixnoria.tjesgames;

public interface GameControllerListener {
	void handleGameChanged();
}
