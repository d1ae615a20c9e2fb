/*
 * Scores the current position and each of its moves from precomputed win and distance tables, then
 * tells a delegate. update first counts pieces; if the position is small enough, it loads piece
 * counts, bitmaps and extra square data into shared arrays. bits2index turns those arrays into a
 * table index, and read fetches one win bit and one distance byte per colour. Each move is scored
 * by playing it, probing and undoing it, and the sorted entries are exposed through count and
 * text. One lazily created instance is reached through sharedInstance, and the tableMissing flag
 * carries read failures back to update.
 */
package eu.ixnoria.tjesgamesfrysk;

import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import eu.ixnoria.lib.foundation.NSFileManager;
import eu.ixnoria.lib.foundation.NSMutableArray;
import eu.ixnoria.lib.foundation.NSSortDescriptor;
import eu.ixnoria.lib.mnkit.MNKit;
import eu.ixnoria.lib.mnkit.MNPath;
import eu.ixnoria.tjesgames.GameController;
import eu.ixnoria.tjesgames.Global;
import eu.ixnoria.tjesgames.TablebasesProviderDelegate;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class TablebasesProvider {

	public TablebasesProviderDelegate delegate;
	/**
	 * resultString is the root text: "?" after a table read failure, or a size message after
	 * rejection. result is +1, -1 or 0 from the side to move's view, and sdist is result times the
	 * distance.
	 */
	public String resultString;
	public int result;
	public int sdist;
	/**
	 * Set by read on any IOException. update resets it first and checks it after every move has
	 * been probed.
	 */
	private boolean useExternalDir;
	private boolean tableMissing;
	 
	/**
	 * Decides once, at construction, whether tables come from external storage under the data
	 * dir's tablebases folder. If that directory is absent, read opens bundled assets instead, and
	 * the piece limit drops from 4 to 3.
	 */
	public TablebasesProvider(){
		String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
		String path = Global.dataDir() + File.separator + "tablebases";
		File tablebasesDir = new File(extStorageDirectory + File.separator  + path);
		useExternalDir = (tablebasesDir.exists() && tablebasesDir.isDirectory());
		Log.v("Tjesgames", "useExternalDir = " + useExternalDir);
	}
	
	public NSMutableArray<TablebasesEntry> moves = new NSMutableArray<TablebasesEntry>();
	
	/**
	 * Keyed on result with the ascending flag false, then on sdist with it true. Wins come first;
	 * among wins sdist 3 precedes 7 (shortest first), and among losses -7 precedes -3 (longest
	 * first).
	 */
	private NSSortDescriptor[]  sortDescriptors = { NSSortDescriptor.sortDescriptorWithKey_ascending("result", false), NSSortDescriptor.sortDescriptorWithKey_ascending("sdist", true) };
	 
	 /**
	  * Counts reused by update and read: slots 0 and 1 hold nP of sides 0 and 1, slots 2 and 3
	  * hold nQ. read may swap the pairs, but swaps them back before it returns.
	  */
	 private int[]p = new int[4];

	private static TablebasesProvider sharedInstance = null;
	 
	public static TablebasesProvider sharedInstance(){
		if(sharedInstance == null)
			sharedInstance = new TablebasesProvider();
		return sharedInstance;
	}
	
    /**
     * Counts occupied squares of GameController.p_posdata. The limit is 4 pieces with external
     * tables and 3 otherwise: 4 pieces without external tables sets the 3-piece message and
     * returns false. resultString is written only on rejection, and an empty board passes.
     */
    public boolean isKnownPosition(){
		int []n = new int[]{0, 0};
		for(int sq =0; sq < JNI.N; sq++)
			if( ! JNI.posdataSquareEmpty( GameController.p_posdata, sq ))
				n[JNI.posdataSquareSide(GameController.p_posdata, sq)]++;
				
		int m = n[0]+n[1];
		if (useExternalDir)
		{
			if (m > 4)
			{
				resultString = MNKit.getString(R.string.kLoc_Tablebase_4_pieces);
				return false;
			}
		}
		else
		{
			if( m > 3 )
			{
		        resultString = MNKit.getString(R.string.kLoc_Tablebase_3_pieces);
				return false;
			}
		}
		return true;
    }	
	
    public void update(){
    	clear(); 
    	tableMissing = false;
    	if( isKnownPosition()){
    		long[] board = new long[4]; 
    		int[] epsq = new int[4];
    		p[0] = JNI.nP(0);
    		p[1] = JNI.nP(1);
    		p[2] = JNI.nQ(0);
    		p[3] = JNI.nQ(1);
    		board[0] = JNI.boardWp();
    		board[1] = JNI.boardBp();
    		board[2] = JNI.boardWq();
    		board[3] = JNI.boardBq();
    		epsq[0] = JNI.epSq(0);
    		epsq[1] = JNI.epSq(1);
    		epsq[2] = JNI.transNum(0);
    		epsq[3] = JNI.transNum(1);
    		 
    		int res, wdl, maxDist;
        	// Probes only if the side to move still has pieces; p[side] + p[side+2] adds its two
        	// counts.
        	if (p[JNI.side()]+p[JNI.side()+2] > 0){
        		// Both colour tables are read for the same position. If both win bits come back
        		// set, the black branch runs last and its result stands.
        		int[] ret = read( 0, p, board, epsq );
    			boolean whiteWin = ret[0] != 0;
    			int distWhiteWin = ret[1];
    			ret = read( 1, p, board, epsq );
    			boolean blackWin = ret[0] !=0;
    			int distBlackWin = ret[1];
    			maxDist  = 0;
    			res = 0;
    	      	if(whiteWin){
    	      		res = 1;
    	      		maxDist = distWhiteWin;
    	      	}
    	      	if(blackWin){
    	      		res = -1;
    	      		maxDist = distBlackWin;
    	      	}
    	      	// A win farther away than rule15ply() while rule15() holds is scored as a draw:
    	      	// with rule15ply 10 and distance 12, res becomes 0.
    	      	if(JNI.rule15() && JNI.rule15ply() < maxDist) {
    	      		res = 0;
    	      		maxDist= 0;
    	      	}
    	      	// Turns the white-positive score into one that is positive when the side to move
    	      	// wins; textForResult_sdist flips it back for display.
    	      	if(JNI.side() == 1)
    	      		res = -res;
    	      	wdl = res;
        	}else{
        		// side to move has no pieces left
        		wdl = -1;
        		maxDist = 0;
        	}

        	// A loss in 6 plies gives sdist -6; a draw gives 0.
        	result = wdl;
        	sdist = wdl*maxDist;
        	resultString = resultText();
                
        	int first = JNI.firstMove();
        	int last = JNI.lastMove();
        	// playmove and undomove must stay paired in each pass, or the engine position drifts
        	// away from the one whose moves are listed.
        	for(int i = first; i< last; i++){
        		long move = JNI.movelist(i);
        		String str = JNI.movestr(move);
        		JNI.playmove(move);
        		p[0] = JNI.nP(0);
        		p[1] = JNI.nP(1);
        		p[2] = JNI.nQ(0);
        		p[3] = JNI.nQ(1);
        		board[0] = JNI.boardWp();
        		board[1] = JNI.boardBp();
        		board[2] = JNI.boardWq();
        		board[3] = JNI.boardBq();
        		epsq[0] = JNI.epSq(0);
        		epsq[1] = JNI.epSq(1);
        		epsq[2] = JNI.transNum(0);
        		epsq[3] = JNI.transNum(1);
           		
	        	if(p[JNI.side()]+p[JNI.side()+2] > 0){
	        		int[] ret = read( 0, p, board, epsq );
	    			boolean whiteWin = ret[0] != 0;
	    			int distWhiteWin = ret[1];
	    			ret = read( 1, p, board, epsq );
	    			boolean blackWin = ret[0] !=0;
	    			int distBlackWin = ret[1];
	    			res = 0;
	    			maxDist = 0;
	          	  	if(whiteWin){
	          	  		res = 1;
	          	  		maxDist = distWhiteWin;
	          	  	}
	          	  	if(blackWin){
	          	  		res = -1;
	          	  		maxDist = distBlackWin;
	          	  	}
	          	  	if(JNI.rule15() && JNI.rule15ply() < maxDist) {
	          	  		res = 0;
	          	  		maxDist= 0;
	          	  	}
	          	  	// After the move, side() is the opponent, so side() 0 means the mover was side
	          	  	// 1. Negating then makes res positive when the mover wins, the same view as
	          	  	// the root.
	          	  	if((JNI.side()^1) == 1)
	          	  		res = -res;
	          	  	wdl = res;
	        	}else{
	        		// the move leaves the opponent without pieces
	        		wdl = 1;
	        		maxDist = 0;
	        	}
	        	JNI.undomove();
           		
        		TablebasesEntry obj = new TablebasesEntry();
            	obj.m = move;
            	obj.s = str;
            	obj.result = wdl;
            	// Adds one ply for the move itself: a move that leaves the opponent lost in 4
            	// plies gets sdist 5, shown as 3 moves; a move that removes all opposing pieces
            	// gets 1.
            	obj.sdist = wdl*(1+maxDist);
            	moves.addObject(obj);
        	}
        	// A table that could not be read leaves the result unknown, so no verdict or move
        	// is offered.
        	if (tableMissing) {
        		clear();
        		resultString = "?";
        	}
        	moves.sortUsingDescriptors(sortDescriptors);
          	if( delegate != null )
          		delegate.handleTablebasesProviderUpdated();
    	}else{
          	// The delegate is told even on rejection; moves is then empty, and only resultString
          	// has changed.
          	if( delegate != null )
          		delegate.handleTablebasesProviderUpdated();
    	}
	}
	
    public int count(){
    	return moves.count();
    }
	
    /**
     * row must lie within 0..count()-1. side() is read at call time, so the text follows whichever
     * side is to move when asked.
     */
    public String text(int row){
    	TablebasesEntry obj =  moves.objectAtIndex(row);
    	int result = obj.result;
    	int sdist = obj.sdist;
    	return textForResult_sdist(result, sdist);
    }
  
    public void clear(){
        moves.clear();
    }
    
    private String textForResult_sdist(int result, int sdist){
    	// Converts plies to moves, rounding up: sdist 5 or 6 gives 3, and -1 gives 1. 0 gives 0,
    	// which shows as an empty string for a win or loss.
    	int mdist = (Math.abs(sdist) + 1) / 2;
    	String str = "?";
    	
    	// Stored results follow the side to move; negating for side 1 makes them white-positive,
    	// to match the strings below.
    	if(JNI.side() == 1)
    		result = -result;
    	
    	if(result > 0){
    		if(mdist == 0){
    			str = "";
    		}else{
    			str = MNKit.getString(R.string.kLoc_AN_White_wins_in_N) + " " + mdist;
    		}
    	}else{
    		if(result < 0){
        		if(mdist == 0){
        			str = "";
        		}else{
        			str = MNKit.getString(R.string.kLoc_AN_Black_wins_in_N) + " " + mdist;
        		}
    		}else{
    			str =  MNKit.getString(R.string.kLoc_Draw);
    		}
    	}
    	return str;
    }
    
    private String resultText(){
    	return textForResult_sdist(result, sdist);
    }
    
	/**
	 * Binomial coefficient by running products: choose(5,2) forms 5*4 = 20 and 2*1 = 2 and returns
	 * 10. k above n gives 0, and k of 0 gives 1. With n 50 and k 4, the numerator peaks at
	 * 5,527,200, within int.
	 */
	private int  choose( int n, int k ) {
	    if( n >= k ) {
		    int v1 = 1;
	        int v2 = 1;

	        while( k > 0 ) {
	        	v1 *= n--;
	        	v2 *= k--;
	        }
	        return v1/v2;
	    } else
	        return 0;
	}

    /**
     * Rotates when p[3] exceeds p[2]; if those tie, when p[1] exceeds p[0]; if both tie, when side
     * 1 is to move. For p = {1,1,0,0} with side 1 to move, this returns true.
     */
    private boolean shouldRotate( int[] p ){
    	boolean shouldRot = false;
 	    if( p[2] < p[3] )
	        shouldRot = true;
	    else if( p[2] == p[3] ) {
	        if( p[0] < p[1] )
		        shouldRot = true;
	        else if( p[0] == p[1] && JNI.side() == 1)
		        shouldRot = true;
	    }
		return shouldRot;
    }
    
    /**
     * Swaps the two entries of every pair, so a second call restores all three arrays.
     */
    private void rotate( int[]p, long[]bitboards, int[] epsq ){
        int h;
        long g;
        h=p[0]; p[0]=p[1]; p[1]=h;
        h=p[2]; p[2]=p[3]; p[3]=h;
        g=bitboards[0]; bitboards[0]=bitboards[1]; bitboards[1]=g;
        g=bitboards[2]; bitboards[2]=bitboards[3]; bitboards[3]=g;
        h=epsq[0]; epsq[0]=epsq[1]; epsq[1]=h;
        h=epsq[2]; epsq[2]=epsq[3]; epsq[3]=h;
    }
    
    /**
     * Ranks the piece placement among all placements with these counts. The four groups are placed
     * in turn on the squares earlier groups left free, and each group is ranked as a combination
     * of those squares.
     */
    private long bits2index( int[]p, long[]bitboards, int[] epsq, boolean rot ){
		long ind;
		
        // c[i] counts the ways group i fits on the squares left after groups before it: p =
        // {1,1,0,0} gives c = {50, 49, 1, 1}.
        int c[] = new int[4];
    	int n = JNI.N;
    	for(int i=0; i< 4; i++){
    		c[i] = choose( n, p[i] );
    		n -= p[i];
    	}

        int a[] = new int[4],kn[] = new int[2];
	        
	    // Extra-square slots per side: 1 when p[0] (or p[1]) is 0, else 3*p[2]+1 (or 3*p[3]+1),
	    // with 0 left for NIL_SQUARE.
	    kn[0] = ( p[0] == 0 ? 1 : (3*p[2]+1) );
	    kn[1] = ( p[1] == 0 ? 1 : (3*p[3]+1) );
	    
	    long og = 0;
	    int oa = 0;
	    
	    for(int j=0;j<4;j++){
	    	int v = 0;
	        if( p[j] > 0 ) {
	            n = JNI.N-oa;
	            int k = p[j];
	            // Walks squares 49 down to 0; n counts the free squares below the current one, and
	            // each group-j square adds choose(n, k). A lone group-0 piece on square 49 adds
	            // choose(49,1) = 49, and on square 0 it adds choose(0,1) = 0.
	            for( int s=JNI.N; s > 0; s-- ) {
	            	int ss = s - 1; 	// avoid modification of s inside if statement
		            if( rot ) {		// board rotation
		            	// Under rotation each square is looked up as b2m(49 - m2b(x)). The bitmaps
		            	// keep their bits and were only swapped between slots.
		            	ss = JNI.m2b(ss);
		            	ss = JNI.b2m(49-ss);
		            }
		            if(((1L << ss) & og) == 0L) {		// occupied squares already reduced
		                n--;
		                if((bitboards[j] & (1L << ss)) != 0L){
		                    v += choose( n, k );
		                    k--;
		                }
		            }
	            }
	        }
	        // og and oa collect the squares and count of groups already ranked, so later groups
	        // skip those squares.
	        a[j] = v;
	        og |= bitboards[j];
	        oa += p[j];
	    }
	    
	    // combine...
	    
	    ind = 0;
	    // Mixed-radix combination: ind = ((a0*c1 + a1)*c2 + a2)*c3 + a3, with c[0] only
	    // multiplying the starting 0.
	    for(int i=0;i<4;i++){
	    	ind *= c[i];
	    	ind += a[i];
	    }

	    ind *= kn[0];
	    // q counts index-2 pieces on squares before epsq[0], and q*3 + epsq[2] is added. With
	    // epsq[2] from 1 to 3 and q below p[2], that stays within 1..3*p[2], inside the kn[0]
	    // slots.
	    if( epsq[0] != JNI.NIL_SQUARE ) {
	        int q = 0;
	        for( int s=0; s<JNI.N; s++ ) {
	            int ss = s;
	            if( rot ) {
	            	ss = JNI.m2b(ss);
	            	ss = JNI.b2m(49-ss);
	            }
	            if( ss == epsq[0] )
	                break;
	            if((bitboards[2] & (1L << ss)) != 0L)
	                q++;
	        }
		    ind += q*3+1+(epsq[2]-1);
	    }

	    ind *= kn[1];
	    // The same for side 1, using bitboards[3], epsq[1] and epsq[3] within the kn[1] slots.
	    if( epsq[1] != JNI.NIL_SQUARE ) {
	        int q = 0;
	        for( int s=0; s<JNI.N; s++ ) {
	            int ss = s;
	            if( rot ) {
	            	ss = JNI.m2b(ss);
	            	ss = JNI.b2m(49-ss);
	            }
	            if( ss == epsq[1] )
	                break;
	            if((bitboards[3] & (1L << ss)) != 0L)
	                q++;
	        }
		    ind += q*3+1+(epsq[3]-1);
	    }
	    
		return ind;
    }
    
    /**
     * Returns {win bit, distance byte}, or {0, 0} with tableMissing set when a file cannot be
     * read. Rotated arrays are restored on both paths.
     */
    private int[] read(int kol, int[]p, long[]bitboards, int[] epsq){
		String str;
    	long ind;
    	
    	int value1,value2;
    	int result, dist;
    	
    	boolean rot = shouldRotate( p );
    	if( rot )
    		rotate( p, bitboards, epsq);
    	
	    // v records the rotation and flips both w/b letters in the file name to match the swapped
	    // sides.
	    int v = rot ? 1 : 0;
	    int n0 = p[0]+p[2];
	    int n1 = p[1]+p[3];
	    // The smaller side's piece total picks the subfolder.
	    int n = Math.min(n0,n1);
	    
	    ind = bits2index( p, bitboards, epsq, rot );
	    
	    //Read one bit of the win/loss table
	    try {
	        // Only the first number is a sum; the four counts after it are appended as separate
	        // digits, since the expression is already a String. p = {1,1,0,0}, side 0, kol 0 and
	        // no rotation give tablebases/2/1/1100ww.tb.
	        str = "tablebases" + File.separator + String.valueOf( p[0]+p[1]+p[2]+p[3] ) + File.separator + String.valueOf(n) + File.separator + p[0] + p[1] + p[2] + p[3] + ((JNI.side()^v) ==0 ? "w" : "b") + ((kol^v) == 0 ? "w" : "b") + ".tb";
	        AssetManager assetManager = MNKit.context.getAssets();
	        InputStream inputStream = null;
	        if (useExternalDir)
	        {
	        	String dataDir = Global.dataDir();
	        	MNPath tablePath = MNPath.externalPath(dataDir + File.separator + str);
	            inputStream = NSFileManager.defaultManager().inputStream( tablePath );
	        }
	        else
	        {
	            inputStream = assetManager.open(str);
	        }
	        if (inputStream == null)
	        	throw new FileNotFoundException(str);
	        
			// One bit per index: ind 19 skips 2 bytes and tests bit 3 of the next byte. result
			// keeps the masked value (8 when that bit is set), so callers test it against 0.
			long toSkip = ind/8;
			int mod = (int) (ind%8);
			inputStream.skip(toSkip);
	        value1 = inputStream.read();
	        inputStream.close();
	        result = value1 & (1<<mod);
		
	    	//Read one byte of the distance table
	        str = "tablebases" + File.separator + String.valueOf( p[0]+p[1]+p[2]+p[3] ) + File.separator + String.valueOf(n) + File.separator + p[0] + p[1] + p[2] + p[3] + ((JNI.side()^v) ==0 ? "w" : "b") + ((kol^v) == 0 ? "w" : "b") + ".xtb";
	        assetManager = MNKit.context.getAssets();
	        if (useExternalDir)
	        {
	        	String dataDir = Global.dataDir();
	        	MNPath tablePath = MNPath.externalPath(dataDir + File.separator + str);
	            inputStream = NSFileManager.defaultManager().inputStream( tablePath );
	        }
	        else
	        {
	            inputStream = assetManager.open(str);
	        }
	        if (inputStream == null)
	        	throw new FileNotFoundException(str);
	        // One byte per index, so ind is used directly as the byte offset; the byte read
	        // becomes maxDist in update.
	        inputStream.skip(ind);
	        value2 = inputStream.read();
	        inputStream.close();
	        dist = value2;
    	}catch(IOException e){
    		Log.v("Tjesgames", e.toString());
    		if( rot )
    			rotate( p, bitboards, epsq);
    		tableMissing = true;
    		return new int[]{0, 0};
    	}
   		if( rot )
   			rotate( p, bitboards, epsq);
    	
  		return new int[]{result, dist};
    }
 }
