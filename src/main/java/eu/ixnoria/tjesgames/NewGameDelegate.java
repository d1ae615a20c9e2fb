/*
 * Two no-argument callbacks, one for creating and one for cancelling.
 */
package eu.ixnoria.tjesgames;

public interface NewGameDelegate {
	
	public void handleCreateNewGame();
	public void handleCancelNewGame();
}
