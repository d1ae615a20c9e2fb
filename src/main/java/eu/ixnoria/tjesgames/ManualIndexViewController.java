/*
 * Shows the help chapters read from the help.xml asset and opens the chosen one in
 * ManualViewController. The parsed tree is kept in a static field, so the file is read once per
 * process and every later screen reuses it. Each top-level node is one row; its children give
 * titles per language, and the row's anchor attribute is passed to the next screen. The options
 * menu can also send the device log through an email chooser.
 */
package eu.ixnoria.tjesgames;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import eu.ixnoria.lib.foundation.NSFileHandle;
import eu.ixnoria.lib.foundation.NSIndexPath;
import eu.ixnoria.lib.mnkit.MNKit;
import eu.ixnoria.lib.mnkit.MNXMLDOM;
import eu.ixnoria.lib.mnkit.MNXMLNode;
import eu.ixnoria.lib.uikit.UITableView;
import eu.ixnoria.lib.uikit.UITableViewCell;
import eu.ixnoria.lib.uikit.UITableViewController;
import eu.ixnoria.lib.uikit.UITableViewDataSource;
import eu.ixnoria.lib.uikit.UITableViewDefaultCell;
import eu.ixnoria.lib.uikit.UITableViewDelegate;
import eu.ixnoria.tjesgamesfrysk.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ManualIndexViewController extends UITableViewController {

	/**
	 * Static cache of the parsed help file; when it is null, onCreate loads it.
	 */
	public static MNXMLNode tree;
	
	private MenuItem menuItem_Crash;
	private MenuItem menuItem_Email;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		view.setBackgroundColor(0xFFDDDDDD);
		setContentView();
		
		ActionBar actionBar=this.getActionBar();
		actionBar.setSubtitle(R.string.kLoc_Manual);
	    actionBar.setDisplayShowTitleEnabled(true);

		if(tree==null) {
			String xml=NSFileHandle.readAsString(this,"help.xml");
			tree=MNXMLDOM.loadFromString(xml);
		}
		
		tableView.setBackgroundColor(0);

		tableView.setDataSource(new UITableViewDataSource() {

			@Override
			public int numberOfRowsInSection(int section) {
				return tree.children.count();
			}
			
			@Override
			public String titleForHeaderInSection(int section) {
				return null;
			}
			
			@Override
			public View cellForRowAtIndexPath(NSIndexPath indexPath) {
				int row=indexPath.row();
				
				if(row<tree.children.count()) {
				    UITableViewCell cell=new UITableViewDefaultCell(ManualIndexViewController.this);
					
					MNXMLNode node=tree.children.objectAtIndex(row);

					/* pick the title in the current help language */
					String lang=MNKit.getString(R.string.kLoc_lang_help);
					// Every child is checked, so when several share the language the last one
					// wins; when none matches, the row stays blank.
					for(int i=0;i<node.children.count();i++) {
						MNXMLNode node_=node.children.objectAtIndex(i);
						// Assumes every child has a lang attribute; equals is called on the value
						// returned by att.
						if(node_.att("lang").equals(lang)) {
							cell.textLabel.setText(node_.att("text"));
						}
					}
					
					return cell;
				} else {
					row=row-tree.children.count();
					return null;
				}
			}
		});
		
		tableView.setDelegate(new UITableViewDelegate() {

			@Override
			public void didSelectRowAtIndexPath(UITableView tableView, View view, NSIndexPath indexPath) {
				int row=indexPath.row();
				
				if(row<tree.children.count()) {
					MNXMLNode node=tree.children.objectAtIndex(row);

					Intent intent=new Intent(ManualIndexViewController.this,ManualViewController.class);
					// Anchor of the chapter, appended to the page address in ManualViewController.
					intent.putExtra("anchor",node.att("anchor"));
					pushIntent(intent);
				} else {
					row=row-tree.children.count();
				}
			}
		});
	}
	
	/**
	 * Logs a message and then divides by zero, which throws ArithmeticException.
	 */
	public void handleCrash() {
		Log.v(Global.TAG,"Crashing...");
		int i=1/0;	
	}
	
	public void handleEmail() {
		/* try to get log */
		try {
			// "logcat -d" dumps the current log buffer and exits, so the loop below ends at end of
			// stream.
			Process process=Runtime.getRuntime().exec("logcat -d");
			BufferedReader bufferedReader=new BufferedReader(new InputStreamReader(process.getInputStream()));
			
			StringBuilder sb=new StringBuilder();
			String line;
			while((line=bufferedReader.readLine())!=null) {
				sb.append(line).append('\n');
			}
			bufferedReader.close();
			process.destroy();
			
			/* email */
			String email="info@mail.example";
			String subject="logcat";
			String message=sb.toString();
			
		    // The rfc822 type lets the chooser list only apps that accept mail.
		    final Intent emailIntent=new Intent(android.content.Intent.ACTION_SEND);
		    emailIntent.setType("message/rfc822");
		    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email}); 
		    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);

		    // A null title leaves the chooser's default heading.
		    Intent chooserIntent=Intent.createChooser(emailIntent, null);
		    startActivity(chooserIntent);
		} catch (IOException e) {
			
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item goes into the overflow menu and never shows as an action button.
		menuItem_Email=menu.add("Email log");
		menuItem_Email.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
	    
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Items matched here return true to mark the event handled; all others go to the
		// superclass.
		if(item==menuItem_Crash) {
			handleCrash();
		} else if(item==menuItem_Email) {
			handleEmail();
		} else
			return super.onOptionsItemSelected(item);
		return true;
	}
}
