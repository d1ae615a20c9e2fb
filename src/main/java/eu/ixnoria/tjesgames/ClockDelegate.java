/*
 * Lets a clock screen ask its owner to dismiss it.
 */
package eu.ixnoria.tjesgames;

public interface ClockDelegate {
    public abstract void dismissClock();
}
