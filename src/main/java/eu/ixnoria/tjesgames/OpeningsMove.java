/*
 * Plain mutable record of a long, a String and an int, with no behaviour.
 */
package eu.ixnoria.tjesgames;

public class OpeningsMove {
	
	public long m;
	public String s;
	public int num;
}
