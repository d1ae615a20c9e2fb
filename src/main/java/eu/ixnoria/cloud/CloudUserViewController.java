/*
 * Shows one cloud user's profile as a six-row table and lets the signed-in user toggle a
 * friendship or start a game with that user. The caller picks the user by setting static_username
 * or static_object before launching, and onCreate copies that value into instance fields and
 * clears it. With only a name, getAccount fetches the account object from the server and reloads
 * the table; until then object is null and the table has no rows. Friend changes go to the server
 * and update CloudSession's friends list on success. The last row hands the username to
 * CloudChallengeViewController.
 */
package eu.ixnoria.cloud;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import eu.ixnoria.lib.foundation.NSIndexPath;
import eu.ixnoria.lib.foundation.NSString;
import eu.ixnoria.lib.mnkit.MNJSON;
import eu.ixnoria.lib.mnkit.MNKit;
import eu.ixnoria.lib.uikit.UISwitch;
import eu.ixnoria.lib.uikit.UITableView;
import eu.ixnoria.lib.uikit.UITableViewAccessoryCell;
import eu.ixnoria.lib.uikit.UITableViewCell;
import eu.ixnoria.lib.uikit.UITableViewCellStyleValue1;
import eu.ixnoria.lib.uikit.UITableViewController;
import eu.ixnoria.lib.uikit.UITableViewDataSource;
import eu.ixnoria.lib.uikit.UITableViewDefaultCell;
import eu.ixnoria.lib.uikit.UITableViewDelegate;
import eu.ixnoria.tjesgamesfrysk.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudUserViewController extends UITableViewController
	{
	/**
	 * Handoff values for the next instance. onCreate reads static_username first, falls back to
	 * static_object, and nulls whichever one it used.
	 */
	public static String static_username;
	public static JSONObject static_object;

	private String username;
	/**
	 * Stays null until the account is known, and numberOfRowsInSection uses it to decide whether
	 * any rows exist.
	 */
	private JSONObject object;

	private final Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);

		view.setBackgroundColor(0xffdddddd);

		setContentView();

		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setSubtitle(R.string.kLoc_Profile);

		object = null;

		// A transparent table lets the grey view background show through.
		tableView.setBackgroundColor(0x00000000);
		tableView.setDataSource(new UITableViewDataSource()
			{
			@Override
			public int numberOfSectionsInTableView()
				{
				return 1;
				}

			@Override
			public int numberOfRowsInSection(int section)
				{
				// Zero rows keep cellForRowAtIndexPath from reading a null object before
				// getAccount finishes.
				int n = 0;

				if (object != null) // when loaded
					{
					n = 6; // row #4 is an empty spacer row
					}
				return (n);
				}

			@Override
			public String titleForHeaderInSection(int section)
				{
				String string = "";

				return (string);
				}

			@Override
			public View cellForRowAtIndexPath(NSIndexPath indexPath)
				{
				UITableViewCell cell = null;

				int row = indexPath.row();

				// index drops by one after each block, so the block for row k sees index == 0 only
				// when row == k. For row 2, the first two checks miss and the results block
				// matches. Adding a row means inserting a block here, raising the count in
				// numberOfRowsInSection and shifting the index in didSelectRowAtIndexPath.
				int index = row;

				if (index == 0)
					{
					UITableViewCellStyleValue1 cell2 = new UITableViewCellStyleValue1(uivc_this);
					cell = cell2;
					cell2.textLabel.setText(MNKit.getString(R.string.kLoc_Username));
					cell2.detailTextLabel.setText(username);
					}
				index--;

				if (index == 0)
					{
					UITableViewCellStyleValue1 cell2 = new UITableViewCellStyleValue1(uivc_this);
					cell = cell2;
					cell2.textLabel.setText(MNKit.getString(R.string.kLoc_Rating));
					String r = MNJSON.stringForKey(object, "r");
					String rd = MNJSON.stringForKey(object, "rd");
					// For r "1500" and rd "60", the detail reads "1500 (rd=60)".
					cell2.detailTextLabel.setText(r + " (rd=" + rd + ")");
					}
				index--;

				if (index == 0)
					{
					UITableViewCellStyleValue1 cell2 = new UITableViewCellStyleValue1(uivc_this);
					cell = cell2;
					cell2.textLabel.setText(MNKit.getString(R.string.kLoc_Results));
					String nplus = MNJSON.stringForKey(object, "n+");
					String nequal = MNJSON.stringForKey(object, "n=");
					String nminus = MNJSON.stringForKey(object, "n-");
					// For n+ "5", n= "2" and n- "3", the detail reads "5 +    2 =    3 " followed
					// by NSString.minus.
					cell2.detailTextLabel.setText(nplus + " +    " + nequal + " =    " + nminus + " " + NSString.minus);
					}
				index--;

				if (index == 0)
					{
					UITableViewAccessoryCell cell2 = new UITableViewAccessoryCell(uivc_this);
					cell = cell2;
					cell2.textLabel.setText(R.string.kLoc_Friends);

					UISwitch sw = new UISwitch(uivc_this);
					// The switch starts from CloudSession's local friends list, not from a server
					// query.
					sw.setOn(CloudSession.sharedInstance().isFriend(username));
					sw.setOnClickListener(new View.OnClickListener()
						{
						@Override
						public void onClick(View v)
							{
							// username_ is the signed-in user, while username is the profile being
							// viewed.
							String username_ = CloudSession.sharedInstance().username;

							TGWS tgws = TGWS.sharedInstance();
							// isOn is read inside the click handler, so it gives the state after
							// the toggle: on sends add_friend, off sends remove_friend.
							if (sw.isOn())
								{
								String urlString = tgws.urlWithAction("add_friend&spel=4&username=" + username_ + "&friend=" + username);
								tgws.doit(uivc_this, urlString, new TGWS.Callback()
									{
									@Override
									public void onResult(boolean success, String string)
										{
										if (success)
											{
											JSONObject jsonObject = MNJSON.objectFromString(string);
											int retval = MNJSON.intForKey(jsonObject, "retval");
											switch (retval)
												{
												case TGWS.RES_SUCCESS: // ok
													// The local list changes only on RES_SUCCESS. Other
													// replies and failed requests leave it unchanged and
													// the switch as the user set it.
													CloudSession.sharedInstance().friendsArray.add(username);
													break;

												default:
													break;
												}
											}
										}
									});
								}
							else // off
								{
								String urlString = tgws.urlWithAction("remove_friend&spel=4&username=" + username_ + "&friend=" + username);
								tgws.doit(uivc_this, urlString, new TGWS.Callback()
									{
									@Override
									public void onResult(boolean success, String string)
										{
										if (success)
											{
											JSONObject jsonObject = MNJSON.objectFromString(string);
											int retval = MNJSON.intForKey(jsonObject, "retval");
											switch (retval)
												{
												case TGWS.RES_SUCCESS: // ok
													CloudSession.sharedInstance().friendsArray.remove(username);
													break;

												default:
													break;
												}
											}
										}
									});
							}
							}
						});

					cell2.setAccessoryView(sw);
					}
				index--;

				if (index == 0)
					{
					// Spacer row: a default cell with no text.
					UITableViewDefaultCell cell2 = new UITableViewDefaultCell(uivc_this);
					cell = cell2;
					}
				index--;

				if (index == 0)
					{
					UITableViewDefaultCell cell2 = new UITableViewDefaultCell(uivc_this);
					cell = cell2;
					cell2.setBackgroundColor(0xffcdeffc);
					cell2.textLabel.setText(R.string.kLoc_New_game);
					}

		  	    return (cell);
		  		}
			});

    tableView.setDelegate(new UITableViewDelegate()
    	{
    	@Override
    	public void didSelectRowAtIndexPath(UITableView tableView, View view, NSIndexPath indexPath)
    		{
    		int row = indexPath.row();

    		int index = row;

    		// Only index 5, the new-game row, reacts to a tap; taps on other rows are ignored.
    		if (index == 5) // new game
    			handleChallenge();
    		}
		});

    if (static_username != null)
      	{
      	username = static_username;
      	static_username = null;

      	getAccount();
      	}
	else if (static_object != null)
		{
		object = static_object;
		static_object = null;

		// With a passed object, the username comes from its "u" key and no server request is made.
		username = MNJSON.stringForKey(object, "u");
		}
	}

	private void getAccount()
		{
		TGWS tgws = TGWS.sharedInstance();
		String urlString = tgws.urlWithAction("get_account&spel=4&username=" + username);
		tgws.doit(uivc_this, urlString, new TGWS.Callback()
			{
			@Override
			public void onResult(boolean success, String string)
				{
				if (success)
					{
					// The get_account reply is a JSON array. Element 0 carries retval, and element
					// 1 holds the account object whose r, rd, n+, n= and n- keys the cells read.
					JSONArray jsonArray = MNJSON.arrayFromString(string);
					JSONObject jsonObject = MNJSON.objectAtIndex(jsonArray, 0);
					int retval = MNJSON.intForKey(jsonObject, "retval");
					switch (retval)
						{
						case TGWS.RES_SUCCESS: // ok
							{
							JSONObject jsonObject_account = MNJSON.objectAtIndex(jsonArray, 1);
							object = jsonObject_account;

							// The reload is posted through mHandler, so it runs as a separate
							// message on the handler's thread after this callback returns.
							mHandler.post(new Runnable()
								{
								@Override
								public void run()
									{
									uitvc_this.tableView.reloadData();
									}
								});
							}
							break;

						default:
							break;
						}
					}
				}
			});
		}

	private void handleChallenge()
		{
  		// When CloudSession refuses a new game, it shows its own warning and nothing is pushed.
  		if (!CloudSession.sharedInstance().weMayStartNewGame())
  			CloudSession.sharedInstance().warnGameLimitReached(uivc_this);
  		else
  	        {
  			// Uses the same static handoff as this controller: the challenge screen reads and
  			// consumes the username when it is created.
  			CloudChallengeViewController.static_username = username;
	        Intent intent = new Intent(uivc_this, CloudChallengeViewController.class);
	        pushIntent(intent);
	        }
		}
	}
