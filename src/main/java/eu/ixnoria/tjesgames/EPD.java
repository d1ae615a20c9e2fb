package eu.ixnoria.tjesgames;

import eu.ixnoria.lib.foundation.NSRange;
import eu.ixnoria.lib.foundation.NSString;

public class EPD {
	public String id;
	public String fen;
	String[] bm;
	int n_bm;
	
	/**
	 * Parses a line such as `X bm a b; id "t1"` into fen "X", bm {"a","b"} and id "t1".
	 */
	public EPD(String s) {
		NSRange range = NSString.rangeOfString(s,";");
		String fen_bm_ = NSString.substringToIndex(s,range.location);
		String id_= NSString.substringFromIndex(s,range.location+1);
		
		range = NSString.rangeOfString(id_,"\"");
		id = NSString.substringFromIndex(id_,range.location+1);
		range = NSString.rangeOfString(id,"\"");
		id = NSString.substringToIndex(id,range.location);
		
		// bm:
		range = NSString.rangeOfString(fen_bm_," bm ");
		fen = NSString.substringToIndex(fen_bm_,range.location);
		// Adding 4 skips the " bm " separator itself.
		String bm_ = NSString.substringFromIndex(fen_bm_,range.location+4);
		bm = NSString.words(bm_);
		n_bm = bm.length;
	}
}
