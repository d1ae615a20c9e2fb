/*
 * Holds app-wide constants and a few mutable static flags that any class can read or change.
 * Nothing here checks that mode holds one of the MODE_ values.
 */
package eu.ixnoria.tjesgames;

public class Global {

    public static final String TAG="Tjesgames";
    public static final String kLoc_PXN="PDN";
    public static final String kLoc_pxn="pdn";

    public static final int MODE_CASUAL  =0;
    public static final int MODE_CHALLENGE      =1;
    public static final int MODE_FICS    =2;
    public static final int MODE_BLUETOOTH  	=3;
    public static final int MODE_ANALYZE      	=4;

    /* main modes */
    public static int mode;

    public static boolean doShowNewFeatures=false;
    public static boolean engine=true; 	// sttig engine oan of út dá?

    /**
     * Returns a fixed string on every call.
     */
    public static String dataDir() {
        return "FRYSK";
    }

    public static final int SPEL=0x04;
}
