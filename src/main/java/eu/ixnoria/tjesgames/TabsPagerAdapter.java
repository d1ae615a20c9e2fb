package eu.ixnoria.tjesgames;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class TabsPagerAdapter extends FragmentPagerAdapter
{

public TabsPagerAdapter(FragmentManager fm)
{
	super(fm);
}

// Returns the fragment to display for that page
public Fragment getItem(int index) {
 
    // All three tabs get a new GamesFragment. Any index outside 0..2 returns null.
    switch (index)
    {
    case 0:
        return new GamesFragment();
    case 1:
        return new GamesFragment();
    case 2:
        return new GamesFragment();
    }
 
    return null;
}

// Returns total number of tabs
@Override
public int getCount()
{
    // This must match the cases handled in getItem.
    return 3;
}

}
