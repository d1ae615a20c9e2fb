package eu.ixnoria.tjesgames;

import eu.ixnoria.lib.foundation.NSString;

public class EPD {
	public String id;
	public String fen;
	String[] bm;
	int n_bm;
	
	/**
	 * Parses a line such as `X bm a b; id "t1"` into fen "X", bm {"a","b"} and id "t1". A
	 * missing separator leaves the part after it empty.
	 */
	public EPD(String s) {
		String fen_bm_ = NSString.substringToString(s,";");
		String id_= NSString.substringAfterString(s,";");
		
		id = NSString.substringAfterString(id_,"\"");
		id = NSString.substringToString(id,"\"");
		
		// bm:
		fen = NSString.substringToString(fen_bm_," bm ");
		String bm_ = NSString.substringAfterString(fen_bm_," bm ");
		bm = NSString.words(bm_);
		n_bm = bm.length;
	}
}
