/*
 * Callback that PtmItem calls when its button is tapped.
 */
package eu.ixnoria.tjesgames;

public interface PtmDelegate {

	void actionPtm();
}
