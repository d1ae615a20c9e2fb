/*
 * Integer codes for the kind of board passed to board view constructors. Board views check INTRO,
 * which gets no margin and whose squares are not painted, and OFFICIAL, which keeps the standard
 * orientation.
 */
package eu.ixnoria.tjesgames;

public class BOARD {

    // board kinds
    public static final int INTRO = 0;
    public static final int BASE = 1;
    public static final int ARROW = 2;
    public static final int ENGINE = 3;
    public static final int LEGAL = 4;
    public static final int SETUP = 5;
    public static final int PLAY = 6;
    public static final int OFFICIAL = 7;
    public static final int CLOUD_PLAY = 8;
    public static final int FICS_PLAY = 9;
    public static final int FICS_OBSERVE = 10;
    public static final int ANALYZE = 11;
    public static final int ANNOTATION = 12;
    public static final int OPENINGS = 13;
    public static final int TABLEBASES = 14;
    public static final int PUZZLE = 15;
    public static final int TUTORIAL = 16;
    public static final int DEMO = 17;
}
