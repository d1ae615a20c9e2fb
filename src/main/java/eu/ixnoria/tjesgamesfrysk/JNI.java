/*
 * Declares the Java side of a native game engine: shared constants and static native methods for
 * variants, squares, position data, tablebase queries, move search, clocks, opening book, games,
 * game-tree nodes and display layout. The tjesgames library is loaded when the class is first
 * initialized. Positions, moves, games, nodes and game pointers cross the boundary as Java longs,
 * which callers hand back into other methods here. A few methods take a caller-allocated int array
 * so the native side can return more than one value.
 */
package eu.ixnoria.tjesgamesfrysk;

public class JNI {

	//Variant
    public static final int VARIANT_TRADITIONAL = 0;
    public static final int VARIANT_5_AGAINST_5 = 1;
    public static native int variantGet();
    public static native void variantSet( int variant );

    // Board macros
    public static native int SQX( int sq );
    public static native int SQY( int sq );
    public static native int SQ( int x , int y );

    public static final int NX	= 10;
    public static final int NY	= 10;
    /**
     * N is 10*10/2 = 50, the square count that TablebasesProvider loops over (0 to 49). Every
     * square fits one bit of a 64-bit long, and the board bitmaps below are tested with 1L <<
     * square.
     */
    public static final int N	= (NX*NY/2);
    public static final int NN	= 5;
    
    public static final int SCHIJF	= 0;
    public static final int DAM		= 1;
    
    static {
    	System.loadLibrary( "tjesgames" );
    }
    public static native int SQFR( final long move ); // get from-square of move
    public static native int SQTO( final long move ); // get to-square of move

    //Positions
	public static native long boardWp();
	public static native long boardWq();
	public static native long boardBp();
	public static native long boardBq();
	
    public static native int side();
    
    /**
     * Values beyond the boolean come back through out_score, which the caller allocates.
     */
    public static native boolean exactEval( final int out_score[] );
    public static native void setupFenPosition( final String fen );
    
    //Pos data
    public static native long	posdataCreate();
    public static native long	posdataDelete( final long posdata);
    public static native void	posdataCopy( long posdata );
    public static native int 	posdataSquareSide( final long posdata, int sq );
    public static native long 	posdataBoard( long posdata );
    public static native long 	posdataBoardW( final long posdata );
    public static native long 	posdataBoardWp( final long posdata );
    public static native long 	posdataBoardWq( final long posdata );
    public static native long 	posdataBoardB( final long posdata );
    public static native long 	posdataBoardBp( final long posdata );
    public static native long 	posdataBoardBq( final long posdata );
    public static native int 	posdataSide( final long posdata );
    public static native int 	posdataTransnum( final long posdata, int side );
    public static native boolean posdataSquareEmpty( final long posdata, int sq );
    public static native boolean posdataGetChanged( final long posdata, final int sq );
    public static native void posdataSetChanged( final long posdata, final int sq, final boolean changed );
    public static native boolean posdataRule15( final long posdata );
    public static native int posdataRule15ply( final long posdata );
    public static native int posdataEpsq( final long posdata, int side );
    
    
    //Tablebase provider
    public static native int nP( int side );
    public static native int nQ( int side );
    public static native int epSq( int side );
    public static native int transNum( int side );
    public static native boolean rule15();
    public static native int rule15ply();
    public static native long movelist( int n );
    public static native void playmove( long m );
    public static native void undomove();
    public static native void legalMovegen();
    public static native int firstMove();
    public static native int lastMove();
    public static native String movestr( long m );

    //Move generation
    public static native boolean	findMove( long game, final int outMessage[] );
    public static native String	accMovestr( final long m );
    public static native int	exclGet( final long m );
    public static native void	exclSet( final long m, int value );
    /**
     * NIL_SQUARE (255) lies outside the 0..49 square range; TablebasesProvider compares against it
     * to mean no square.
     */
    public static final int 	NIL_MOVE = -1;
    public static final int 	NIL_SQUARE	=	255;

   
    //Bruteforce demo
    public static native int bruteForceSearch();
    
    //Clock
    
    public static final int CLOCK_STANDARD 		= 0;
    public static final int CLOCK_FISCHER 		= 1;
    public static final int CLOCK_BRONSTEIN 	= 2;
    public static final int CLOCK_SIMPLE_DELAY 	= 3;
    public static final int CLOCK_HOUR_GLASS 	= 4;
   
    //Opening book
    public static native int readBookHash(long game);
    public static native void loadBookVirtually( final String path );

    //Posix wrappers
    public static native long posixMalloc( int bytes );
    public static native void posixFree( long ptr );
    
    //Player types
    public static final int TJ_EMPTY   	= 0;
    public static final int TJ_HUMAN   	= 0;   
    public static final int TJ_COMPUTER	= 1;
    
    //Initialization
    public static native void init();
    public static native void swapSides();
    public static native void setAllowedTime();
    public static native int gameIdx(final long game);
    
    //Tjes provider
	public static native boolean isCapture( final long move );

	/**
	 * ascii2move writes its move into out_m. m2b and b2m convert square numbers both ways, and
	 * TablebasesProvider combines them as b2m(49 - m2b(x)) to map squares under rotation.
	 */
	public static native void ascii2move( final String a, final int out_m[] );
	public static native int m2b( final int sq );
	public static native int b2m( final int sq );
	
	//Time format
	public static native void useClockSet( boolean b );
	public static native boolean useClockGet();
	
	public static native void gameClockSetType( int t );
	public static native void gameClockSetTime( int side, int t );
	public static native int gameClockGetTime( int side );
	public static native void gameClockStart();
	public static native void gameClockStop();
	public static native boolean gameClockIsRunning();
	public static native void gameClockSetSide( int side );
	public static native void gameClockSwap();
	public static native int Time();
	
	//Game clock
	public static native void timeInitSet( int side, int value );
	public static native int timeInitGet( int side );
	public static native void timeIncSet( int side, int value );
	public static native int timeIncGet( int side );
	public static native void timeMoveSet( int value );
	public static native int timeMoveGet();
    
	//strength dptions
	public static native int strengthDepthGet();
	public static native void strengthDepthSet( int value );
    
	//PlayerTypes
	public static native void setPlayerTypeHumanHuman();
	public static native void setPlayerTypeHumanComputer();
	public static native void setPlayerTypeComputerComputer();
    

	//Pgn fields
	public static final int PGN_FIELD_ROUND = 3;
	public static final int PGN_FIELD_VARIANT = 11;
	public static final int PGN_FIELD_SIZE = 14;

	public static final int PGN_FIELD_EVENT = 0;
	public static final int PGN_FIELD_SITE = 1;
	public static final int PGN_FIELD_DATE = 2;
	public static final int PGN_FIELD_WHITE = 4;
	public static final int PGN_FIELD_BLACK = 5;
	public static final int PGN_FIELD_RESULT = 6;
	public static final int PGN_FIELD_WHITE_ELO = 7;
	public static final int PGN_FIELD_BLACK_ELO = 8;
	public static final int PGN_FIELD_ECO =9;
	public static final int PGN_FIELD_FEN = 10;
	public static final int PGN_FIELD_PLY_COUNT = 12;
	public static final int PGN_FIELD_GAME_TYPE = 13;

	//Constants
	public static final int DDVDN = 7;


	
	//Games
    public static native void gamePlaymove( final long move );
    public static native long gameRoot( final long game );
    public static native String gameVariantNames( final int  key );
    public static native String gameGetFieldValue( final long game, final int  field );
    public static native String gameGetFieldValueOrDefault( final long game, final int  field );
    public static native void gameFieldSet( final long game, final int  field, final String value );
    public static native void gameFieldClear( final long game, final int  field );
    public static native long gameRead( final String s );
    public static native void ourGameNew();
    public static native void ourGameSet( final long game );
    public static native long ourGame();
    public static native int ourGamePlyCount();
    public static native void ourPtrNew();
    public static native void ourPtrMoveBackward();
    public static native void ourPtrMoveForward();
    public static native long ourPtr();
    public static native void ourPtrSave( final String path );
    public static native long ourPtrPath( int n );
    public static native int ourPtrRow2path( int row );
    public static native int ourPtrRow2pathSize();
    
    
    public static native long nodeParent( final long node );
    public static native String nodeStr( final long node );
    public static native long nodeM( final long node );
    public static native long nodeChild( final long node );
    public static native long nodeSibling( final long node );
    public static native String nodeCommentGet( final long node );
    public static native void nodeCommentSet( final long node, String comment );
    public static native boolean nodeIsOnlyChild( final long node );
    public static native boolean nodeIsRoot( final long node );
    public static native boolean nodeIsLeaf( final long node );
    
    public static native long gamesCreate();
    public static native int gamesSize( long games );
    public static native long gamesGame( long games, int n );
    /**
     * These take raw bytes rather than a String, so no character decoding happens on the Java
     * side.
     */
    public static native boolean gamesReadHeadersFromString( final long games, final byte[] buffer );
    public static native long gamesReadGameFromString( final byte[] buffer, final int n );
    


    public static native String gameDefaultFieldValue( final int field );
    
    public static native void removeChild( final long n, final long c );
    public static native void makeMainLine( final long na );

    public static native void gameReset(final long game, final String fen);
    public static native boolean smartMove(int tag, int[] p);
    public static native void setupInitialPositionForGame( final long game );
    public static native int playerType( final int side );
    
    //Game
    public static native void loadGame();

	//Depth data
    public static native int ply();
    public static native int plyOffset();
    public static native int layoutSq( final int ply );
    public static native void layoutMove( final long m );
    public static native int layoutDepth();
    
	//Game
    public static native long ptrGame(long game);
    public static native int ptrDepth(long game);
    public static native long ptrNode(long game);
    public static native void ptrGotoRef(long ptr);
    public static native void ptrUpdate( final long ptr );
    public static native void ptrDoMove(long ptr,long m,boolean up);
    public static native String board2fen();
}
