/*
 * Plain record for one tablebase-scored move, filled by TablebasesProvider.update.
 */
package eu.ixnoria.tjesgamesfrysk;

public class TablebasesEntry {
	public long m;
	public String s;
	public int result;
	public int sdist;
}
