/*
 * Holds the puzzle set for the puzzle screen. Positions come from an asset file, hints come from a
 * text file chosen by the localized language string, and solved flags come from a string kept in
 * default shared preferences. Callers pick a puzzle with setCurrent or next, then read it through
 * epd, title and hint. They mark it with solved and persist progress with save.
 */
package eu.ixnoria.tjesgames;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import eu.ixnoria.lib.foundation.NSArray;
import eu.ixnoria.lib.foundation.NSFileHandle;
import eu.ixnoria.lib.foundation.NSMutableArray;
import eu.ixnoria.lib.foundation.NSMutableString;
import eu.ixnoria.lib.foundation.NSRange;
import eu.ixnoria.lib.foundation.NSString;
import eu.ixnoria.lib.mnkit.MNKit;
import eu.ixnoria.tjesgamesfrysk.R;

public class Puzzles implements PuzzlesModel
{   
    public EPDS         _epds = new EPDS();
    public int          _current;
    public int          _nExercises;
    public NSMutableArray<String> _hints;
    /**
     * One character per exercise: '1' marks a puzzle as solved and a space marks it as unsolved.
     * load pads it to at least _nExercises characters.
     */
    public StringBuffer bitstring;
    
    
    public Puzzles(Context context)
    {   
        _epds.read(context, "puzzles/wac.epd");
        
        _nExercises = _epds.count();
                
        // Without the unlock, only the first ten puzzles count. This limit bounds title, hasNext,
        // reset and the size of the grid that shows the puzzles.
        if (!Pro.isUnlocked())
            _nExercises = (int) Math.min(_nExercises, 10);
        
        
        String hintstring = NSFileHandle.readAsString(context, "puzzles/wac." + MNKit.getString(R.string.kLoc_lang) + ".txt");
        String hints[] = NSString.componentsSeparatedByString(hintstring, "\n");
        _hints = NSArray.arrayWithObjects(hints).mutableCopy();
        _hints.removeLastObject(); // empty line at the end
        
        // load must run after _nExercises is set, because it pads the flag string up to that
        // count.
        load(context);
    }
    
    public EPD epd()
    {
        return _epds.objectAtIndex(_current);
    }
    
    public String title()
    {
        // With current 0 and 10 exercises, this gives "1/10".
        return "" + (_current + 1) + "/" + _nExercises;
    }
       
    public String hint()
    {
        // Returns null when the hint file has fewer lines than the current index. Otherwise it
        // drops the first five characters of that line.
        return _current >= _hints.count() ? null : NSString.substringFromIndex(_hints.objectAtIndex(_current), 5);
    }
    
    public void setCurrent(int current)
    {
        _current = current;
    }
    
    public int  current()
    {
        return _current;
    }
    
    public int  count()
    {
        return _nExercises;
    }
    
    public boolean hasNext()
    {
        // With 10 exercises, indices 0 to 8 give true and index 9 gives false.
        return _current < _nExercises - 1;
    }
    
    public void reset()
    {
        // Clears the first _nExercises flags in memory only. The caller must call save to make the
        // change persist.
        NSRange range = new NSRange();
        for (int i = 0; i < _nExercises; i++)
        {
            range.location = i;
            range.length = 1;
            NSMutableString.replaceCharactersInRange_withString(bitstring, range, " ");
        }
    }
    
    public void solved()
    {
        NSRange range = new NSRange();
        range.location = _current;
        range.length = 1;
        // Sets only the flag at the current index. It is not persisted until save is called.
        NSMutableString.replaceCharactersInRange_withString(bitstring, range, "1");
    }

    public boolean isSolved(int num)
    {
        return NSString.characterAtIndex(bitstring, num)=='1';
    }
    
    public void next()
    {
        _current = _current + 1;
    }

    public void save(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("bitstring", bitstring.toString());
        editor.commit();
    }
    
    public void load(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key yields an empty string, so every puzzle starts unsolved. A stored string
        // longer than _nExercises is kept unchanged.
        bitstring = new StringBuffer(prefs.getString("bitstring", ""));
        
        int n = bitstring.length();
        for (int i=n; i<_nExercises; i++) bitstring.append(" ");
    }
}
