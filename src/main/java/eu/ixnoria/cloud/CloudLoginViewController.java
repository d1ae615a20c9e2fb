/*
 * Login screen for the cloud service. It checks a typed username and password locally, sends them
 * in an authenticate request, and on success stores the name, registers for push and fetches the
 * profile. It then replaces itself with the games screen. The click handler runs the checks in a
 * fixed order and stops at the first failure with an alert. The authenticate callback calls
 * getProfile, whose callback posts the screen change through mHandler. Back is swallowed, so the
 * Cancel menu item, via dismissModalViewController, is the way out.
 */
package eu.ixnoria.cloud;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Toast;

import eu.ixnoria.lib.foundation.NSCharacterSet;
import eu.ixnoria.lib.foundation.NSRange;
import eu.ixnoria.lib.foundation.NSString;
import eu.ixnoria.lib.mnkit.MNJSON;
import eu.ixnoria.lib.mnkit.MNKit;
import eu.ixnoria.lib.mnkit.MNToast;
import eu.ixnoria.lib.uikit.UIAlertView;
import eu.ixnoria.lib.uikit.UIButton;
import eu.ixnoria.lib.uikit.UILabel;
import eu.ixnoria.lib.uikit.UIScrollView;
import eu.ixnoria.lib.uikit.UITextField;
import eu.ixnoria.lib.uikit.UIViewController;
import eu.ixnoria.tjesgames.MainViewController;
import eu.ixnoria.tjesgames.Settings;
import eu.ixnoria.tjesgamesfrysk.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudLoginViewController extends UIViewController {
  /**
   * Kept so onOptionsItemSelected can recognise the Cancel entry by identity.
   */
  private MenuItem menuItem_Cancel;
  
  private UITextField usernameTextField;
  private UITextField passwordTextField;
  
	/**
	 * Created with the controller, so posted work runs on the thread that built it; used to change
	 * screens from the profile reply.
	 */
	private final Handler mHandler = new Handler();
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
  	super.onCreate(savedInstanceState);

    view.setBackgroundColor(Color.rgb(221, 221, 221));
    setContentView();

    ActionBar actionBar = getActionBar();
    actionBar.setDisplayHomeAsUpEnabled(false);
    actionBar.setDisplayShowHomeEnabled(true);
    actionBar.setDisplayShowTitleEnabled(true);
    actionBar.setSubtitle(R.string.kLoc_Login);
    
    LinearLayout ll = new LinearLayout(this);
    ll.setOrientation(LinearLayout.VERTICAL);
    ll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    // These margins are raw pixels, not scaled by MNDisplay.scale.
    lp1.setMargins(30, 30, 30, 15);

    UILabel label1 = new UILabel(this);
    label1.setText(R.string.kLoc_Login_text1);
    ll.addView(label1, lp1);

    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    lp2.setMargins(30, 30, 30, 15);

    UILabel label2 = new UILabel(this);
    label2.setText(R.string.kLoc_Login_text2);
    ll.addView(label2, lp2);
    
    LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    lp3.setMargins(30, 15, 30, 15);
    
    usernameTextField = new UITextField(this);
    usernameTextField.setHint(R.string.kLoc_Username);
    ll.addView(usernameTextField, lp3);

    LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    lp4.setMargins(30, 15, 30, 15);
    
    passwordTextField = new UITextField(this);
    passwordTextField.setPassword(true);
    passwordTextField.setHint(R.string.kLoc_Password);
    ll.addView(passwordTextField, lp4);

    LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    lp5.setMargins(30, 15, 30, 30);
    
    UIButton loginButton = new UIButton(this);
    loginButton.setText(R.string.kLoc_Login);
    ll.addView(loginButton, lp5);
    
    loginButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
    	  // Lowercasing comes before every check, so "Jan" is validated and sent as "jan". The
    	  // username stays in this effectively final local, which the reply callback reuses.
    	  String username = NSString.lowercaseString(usernameTextField.text());
        String password = passwordTextField.text();

        // Checks run in order. The username needs at least 2 characters, no space and only ASCII
        // letters, digits and underscore, and the password needs at least 4 characters. Each
        // failure shows its own alert and returns before any request is made.
        if (NSString.length(username) < 2) {
          String title = MNKit.getString(R.string.kLoc_Error);
          String message = MNKit.getString(R.string.kLoc_Login_check1);
          UIAlertView alertView = new UIAlertView(uivc_this);
          alertView.setTitle(title);
          alertView.setMessage(message);
          alertView.setPositiveButton(R.string.kLoc_Dismiss, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
          });
          alertView.setIcon(android.R.drawable.ic_dialog_alert);
          alertView.show();   
          return;
        } else if (NSString.containsString(username, " ")) {
          String title = MNKit.getString(R.string.kLoc_Error);
          String message = MNKit.getString(R.string.kLoc_Login_check2);
          UIAlertView alertView = new UIAlertView(uivc_this);
          alertView.setTitle(title);
          alertView.setMessage(message);
          alertView.setPositiveButton(R.string.kLoc_Dismiss, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
          });
          alertView.setIcon(android.R.drawable.ic_dialog_alert);
          alertView.show();   
          
          return;
        } else {
          NSCharacterSet cs = NSCharacterSet.characterSetWithCharactersInString("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz");
          // Inverting the allowed set turns the search into finding the first forbidden character.
          // For "jan_01" nothing is found; for "jan-01" the match is the '-' at index 3.
          cs = cs.invertedSet();

          NSRange range = NSString.rangeOfCharacterFromSet(username, cs);
          // Integer.MAX_VALUE is the not-found location, so any other value means a forbidden
          // character was present.
          if (range.location != Integer.MAX_VALUE) {
            String title = MNKit.getString(R.string.kLoc_Error);
            String message = MNKit.getString(R.string.kLoc_Login_check3);
            UIAlertView alertView = new UIAlertView(uivc_this);
            alertView.setTitle(title);
            alertView.setMessage(message);
            alertView.setPositiveButton(R.string.kLoc_Dismiss, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
              }
            });
            alertView.setIcon(android.R.drawable.ic_dialog_alert);
            alertView.show();   
            
            return;
          }
        }
        
        if (NSString.length(password) < 4) {
          String title = MNKit.getString(R.string.kLoc_Error);
          String message = MNKit.getString(R.string.kLoc_Login_check4);
          UIAlertView alertView = new UIAlertView(uivc_this);
          alertView.setTitle(title);
          alertView.setMessage(message);
          alertView.setPositiveButton(R.string.kLoc_Dismiss, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
          });
          alertView.setIcon(android.R.drawable.ic_dialog_alert);
          alertView.show();   
          
          return;
        }      
        
        // Only the converted form of the password goes into the URL; the typed text itself is not
        // sent.
        password = NSString.clearTextToHex(password);
        
        String text =  MNKit.getString(R.string.kLoc_Connecting);
        // The connecting toast stays up until the reply arrives; clearToast runs first in the
        // callback whether or not the request succeeded.
        setToast(new MNToast(uivc_this, text, 2));
        
				TGWS tgws = TGWS.sharedInstance();
				String url = tgws.urlWithAction("authenticate&spel=4&username=" + username + "&password=" + password);
				
				tgws.doit(uivc_this, url, new TGWS.Callback() {
					@Override
					public void onResult(boolean success, String response) {
						clearToast();
						
						if (success) {
							JSONObject obj = MNJSON.objectFromString(response); 
							int retval = MNJSON.intForKey(obj, "retval");
							switch (retval) {
							// Both a normal and a first login count as success. The name is stored
							// in the session before getProfile, which reads it back from there.
							case TGWS.RES_SUCCESS:
							case TGWS.RES_FIRST_LOGIN:
								CloudSession.sharedInstance().username = username;
								Settings.app42username = username;
								
								// Push registration is skipped on emulators
								if (!Build.FINGERPRINT.startsWith("generic")) {
									CloudSession.sharedInstance().registerForNotifications(uivc_this);
								}
								
							  getProfile();
							  break;
							// Any retval not listed falls through the switch with no feedback to
							// the user.
							case TGWS.RES_USERNAME_DOES_NOT_EXIST:
							case TGWS.RES_PASSWORD_INCORRECT:
								String title = MNKit.getString(R.string.kLoc_Error);
								String message = MNKit.getString(R.string.kLoc_Username_password_error);
								UIAlertView alertView = new UIAlertView(uivc_this);
								alertView.setTitle(title);
								alertView.setMessage(message);
								alertView.setPositiveButton(R.string.kLoc_Dismiss, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
									}
								});
								alertView.setIcon(android.R.drawable.ic_dialog_alert);
								alertView.show(); 
								break;
							}
						} else {
				      // success being false means the request itself failed, which is reported as
				      // having no internet connection.
				      String text =  MNKit.getString(R.string.kLoc_No_internet);
				      MNToast toast = new MNToast(uivc_this, text, Toast.LENGTH_SHORT);
				      toast.show();	
						}
					} });
      } });
    
    LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    lp6.setMargins(30, 30, 30, 15);

    UILabel label3 = new UILabel(this);
    label3.setText(R.string.kLoc_Login_text3);
    ll.addView(label3, lp6);
    
    LinearLayout.LayoutParams lp7 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    lp7.setMargins(30, 15, 30, 15);
    
    UIButton signupButton = new UIButton(this);
    signupButton.setText(R.string.kLoc_Signup);
    ll.addView(signupButton, lp7);
    
    signupButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(uivc_this, CloudSignupViewController.class);
        pushIntent(intent);
      }
    });
 
    UIScrollView sv = new UIScrollView(this);
    sv.addView(ll);
    
    view.addView(sv);
  }
  
  @Override
  public void onBackPressed() {
  	// Overrides the default so the back key does not close this screen.
  	;
  }
  
  private void handleCancel() {
    dismissModalViewController();
  }
  
  private void getProfile() {
  	String username = CloudSession.sharedInstance().username;
  	
    TGWS tgws = TGWS.sharedInstance();
    String url = tgws.urlWithAction("get_profile&spel=4&username=" + username);
    
		tgws.doit(uivc_this, url, new TGWS.Callback() {
			@Override
			public void onResult(boolean success, String response) {
				if (success) {
 					// Element 0 of the reply array carries retval and element 1 the profile
 					// object. Only RES_SUCCESS is handled; other values leave the login screen in
 					// place.
 					JSONArray arr = MNJSON.arrayFromString(response);
					JSONObject obj = MNJSON.objectAtIndex(arr, 0);
					int retval = MNJSON.intForKey(obj, "retval");
					
					switch (retval) {
					case TGWS.RES_SUCCESS:
						final JSONObject p = MNJSON.objectAtIndex(arr, 1);
						
            CloudSession.sharedInstance().setProfileDict(p);

            mHandler.post(new Runnable() {
              public void run() {
                // This screen is popped first, and the games screen is then pushed through
                // MainViewController.instance, since this controller is the one being removed.
                uivc_this.popViewController();

  						  Intent intent = new Intent(MainViewController.instance, CloudGamesViewController.class);
    					  MainViewController.instance.pushIntent(intent);  							
  							}} );					
						break;
					}
				}
			}
		});
  }
  
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forwards the new configuration to configureScreen after the superclass has handled it.
		configureScreen(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
    menuItem_Cancel = menu.add(R.string.kLoc_APPLE_Cancel);
    // Always shown in the action bar with its text label, so Cancel is reachable without opening
    // the overflow menu.
    menuItem_Cancel.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    
    return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean found = false;
    
		// Items other than Cancel go to the superclass, whose result is returned.
		if (item == menuItem_Cancel) {
			handleCancel();
			found = true;
		} else {
			found = super.onOptionsItemSelected(item);
		}
		
		return found;
	}	
}
