/*
 * Annotation strings indexed by code; code 0 maps to an empty string.
 */
package eu.ixnoria.tjesgames;

public class TjesNode
{
	// Move annotation symbols
	public static String[] excl_names 
			= { "", 	"!",   "?", "!!", "!?",  "?!", "??" };	
}
