/*
 * Plain holder for one colour scheme, each colour a packed ARGB int.
 */
package eu.ixnoria.tjesgames;

public class Skin
{
	public int backgroundColor;
	public int textColor;
	public int lightSquareColor;
	public int darkSquareColor;
	public int borderColor;
	public int darkAccentColor;
	public int lightAccentColor;
}
