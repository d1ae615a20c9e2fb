/*
 * Callbacks a board sends its owner for moves and finished animations.
 */
package eu.ixnoria.tjesgames;

public interface BoardDelegate {

    void doMove(int s);
    void computerAnimationForwardEnded(long m);
    void computerAnimationBackwardEnded();
    void userAnimationEnded();
}
