/*
 * Table screen for game databases that takes its games delegate from the static field, which must
 * be set before creation.
 */
package eu.ixnoria.tjesgames;

import android.os.Bundle;

import eu.ixnoria.lib.uikit.UITableViewController;

public class DatabaseViewController extends UITableViewController{

	private byte androidAppActivity;
	public GamesDelegate gamesDelegate;
	public static GamesDelegate static_gamesDelegate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gamesDelegate = static_gamesDelegate;
	}

}
