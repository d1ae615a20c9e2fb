/*
 * Receives a selected game handle, or a cancel, together with the controller that reported it.
 */
package eu.ixnoria.tjesgames;

import eu.ixnoria.lib.uikit.UIViewController;

public interface GamesDelegate {
	void selectGameCancelled(UIViewController context);
	void selectGame(UIViewController context, long game);
}
