/*
 * Builds the launcher activity and, for each of ten string resource names, resolves the name to
 * its localized text and counts the Button views in the window that show it; the total must be
 * ten.
 */
package eu.ixnoria.tjesgamesfrysk;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import eu.ixnoria.tjesgames.MainViewController;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	@Test
	public void mainMenuShowsItsTenButtons() {
		MainViewController main = Robolectric.buildActivity(MainViewController.class).setup().get();
		ArrayList<android.view.View> found = new ArrayList<>();
		int buttons = 0;
		for (String name : new String[] { "kLoc_Machine", "kLoc_Human", "kLoc_Multi", "kLoc_Setup", "kLoc_Analyze",
				"kLoc_Annotate", "kLoc_Databases", "kLoc_Endgames", "kLoc_APPLE_Settings", "kLoc_Help" }) {
			found.clear();
			int id = main.getResources().getIdentifier(name, "string", main.getPackageName());
			main.getWindow().getDecorView().findViewsWithText(found, main.getString(id), android.view.View.FIND_VIEWS_WITH_TEXT);
			// A label shown on two buttons would push the count past ten, and views that are not
			// buttons but carry the same text are not counted.
			for (android.view.View v : found) if (v instanceof Button) buttons++;
		}
		assertEquals(10, buttons);
	}
}
