/*
 * Lists five clock types as parallel arrays of string resource ids, where index i in clockNames
 * and clockText refers to the same type. It turns them into localized strings through the stored
 * Context. singleton creates one shared instance on the first call and returns that instance
 * afterwards, ignoring any later context argument.
 */
package eu.ixnoria.tjesgames;

import android.content.Context;

import eu.ixnoria.lib.foundation.NSArray;
import eu.ixnoria.tjesgamesfrysk.R;

public class ClockModel {

    Context context;
    NSArray<Number> clockNames;
    NSArray<Number> clockText;

    static ClockModel clockModel = null;

    public static ClockModel singleton( Context context )
    {
        if(clockModel==null) {
            clockModel = new ClockModel(context);
        }

        return clockModel;
    }


    public ClockModel(Context context)
    {
        this.context = context;

        Number[] clockNameIds = {R.string.kLoc_Standard,
                R.string.kLoc_Fischer,
                R.string.kLoc_Bronstein,
                R.string.kLoc_Simple_Delay,
                R.string.kLoc_Hour_Glass };

        clockNames = NSArray.arrayWithObjects_count(clockNameIds, clockNameIds.length);

        Number[] clockTextIds = {R.string.kLoc_clock_text_Standard,
                R.string.kLoc_clock_text_Fischer,
                R.string.kLoc_clock_text_Bronstein,
                R.string.kLoc_clock_text_Simple_Delay,
                R.string.kLoc_clock_text_Hour_Glass};

        clockText = NSArray.arrayWithObjects_count(clockTextIds, clockTextIds.length);
    }


    /**
     * The count comes from the names array; the texts array has the same length.
     */
    public int count()
    {
        return clockNames.count();
    }


    public String name(int i)
    {
        return context.getResources().getString(clockNames.objectAtIndex(i).intValue());
    }


    public String text(int i)
    {
        return context.getResources().getString(clockText.objectAtIndex(i).intValue());
    }

}
