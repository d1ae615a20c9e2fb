/*
 * Maps five strength levels to display names and to a search depth that is passed to the engine.
 */
package eu.ixnoria.tjesgames;

import eu.ixnoria.lib.mnkit.MNKit;
import eu.ixnoria.tjesgamesfrysk.JNI;
import eu.ixnoria.tjesgamesfrysk.R;

public class StrengthModel
{
public static int count()
{
  return 5;
}

public static String nameForValue( int v )
{
  // Names run in reverse: 0 is Strongest and 4 is Easiest; any other value gives an empty string.
  switch( count()-1-v )
  {
  case 0: return MNKit.getString(R.string.kLoc_Easiest);
  case 1: return MNKit.getString(R.string.kLoc_Easy);
  case 2: return MNKit.getString(R.string.kLoc_Average);
  case 3: return MNKit.getString(R.string.kLoc_Strong);
  case 4: return MNKit.getString(R.string.kLoc_Strongest);
  }
  return "";
}

public static void setValue()
	{
	    // Level 0 sends -1, and levels 1 to 4 send 8, 6, 4 and 2; any other level sends nothing.
	    switch (Settings.playingStrength)
	    {
	    case 0: 
	    	JNI.strengthDepthSet( -1 );  
	    break;
	    case 1: 
	    	JNI.strengthDepthSet( 8 );  
	    break;
	    case 2: 
	    	JNI.strengthDepthSet( 6 );  
	    break;
	    case 3: 
	    	JNI.strengthDepthSet( 4 );  
	    break;
	    case 4: 
	    	JNI.strengthDepthSet( 2 );  
	    break;
	    }
	}
	
public static void resetValue()
{
	JNI.strengthDepthSet( -1 );  
}
}
