/*
 * Loads a text file of one record per line into this array, skipping lines that start with '#' and
 * turning every other line into an EPD.
 */
package eu.ixnoria.tjesgames;

import android.content.Context;

import eu.ixnoria.lib.foundation.NSFileHandle;
import eu.ixnoria.lib.foundation.NSMutableArray;
import eu.ixnoria.lib.foundation.NSString;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

public class EPDS extends NSMutableArray<EPD> {
	public static final long serialVersionUID = 1L;

	public void read(Context context,String filename) {
		String s = NSFileHandle.readAsString(context,filename);
		int i = 0;
		BufferedReader reader = new BufferedReader(new StringReader(s));
		String line;

		// at most 300 lines are read
		try {
			while ((line = reader.readLine()) != null) {
				// The counter also counts comment lines, so a file opening with 10 comment lines
				// yields at most 290 records.
				if (i++ >= 300) break;
				if (!NSString.hasPrefix(line, "#") ) {
					EPD epd = new EPD(line);
					addObject(epd);
				}
			}
		} catch (IOException e) {
		}
	}
}
