/*
 * Side indices: white is 0, black is 1.
 */
package eu.ixnoria.tjesgames;

public class TG
{
	final static public int WHITE = 0;
	final static public int BLACK = 1;
}
