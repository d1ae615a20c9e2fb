/*
 * Loads a game collection from a file or from a string's bytes, creates a native games handle,
 * parses only the headers into it, and records in isValid whether that worked.
 */
package eu.ixnoria.tjesgames;

import eu.ixnoria.lib.foundation.NSData;
import eu.ixnoria.lib.mnkit.MNPath;
import eu.ixnoria.tjesgamesfrysk.JNI;

public class Database {

	public MNPath mnpath;
	public long p_games;
	public byte[] source;
	public boolean isValid;

	public Database(MNPath path) {
		mnpath = path;
		NSData data = NSData.dataWithContentsOfFile(path);
		// A missing file yields empty bytes, and isValid is then false whatever the parse returns.
		source = (data == null) ? new byte[0] : data.bytes();
		p_games = JNI.gamesCreate();
		boolean result = JNI.gamesReadHeadersFromString(p_games, source);
		isValid = result && data != null;
	}	

	public Database(String string) {
		mnpath = null;
		source = string.getBytes();
		p_games = JNI.gamesCreate();
		boolean result = JNI.gamesReadHeadersFromString(p_games, source);
		isValid = result;
	}
}
