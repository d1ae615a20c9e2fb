/*
 * Callbacks an engine client gets when a search starts and when its move is ready.
 */
package eu.ixnoria.tjesgames;

public interface EngineDelegate {
	void doneThinking();
	void startThinking();
}
