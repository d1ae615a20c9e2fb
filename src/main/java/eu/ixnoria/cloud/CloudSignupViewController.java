/*
 * Builds a sign-up form and registers a new account with the cloud service. onCreate lays out two
 * text labels, username, password, email and birth-year fields and a button inside a scrollable
 * vertical column. The fields are kept as members so the button handler can read them later.
 * handleCreateAccount validates the input in a fixed order and shows an error alert for the first
 * failing check only. When every check passes, it sends a signup request through the shared TGWS
 * instance, then a second request for an email, and it returns to the main view controller after
 * the user dismisses the confirmation alert.
 */
package eu.ixnoria.cloud;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.widget.LinearLayout;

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
import eu.ixnoria.tjesgamesfrysk.R;

import org.json.JSONObject;

import java.util.Calendar;

public class CloudSignupViewController extends UIViewController 
	{
  /**
   * Created with the controller and used to post the navigation step, so that step runs as a
   * separate message after the dialog click callback returns.
   */
  private final Handler mHandler = new Handler();
	/**
	 * The input fields are assigned in onCreate and read only when the button is pressed, so
	 * handleCreateAccount depends on onCreate having run first.
	 */
	private UITextField usernameTextField;
	private UITextField passwordTextField;
	private UITextField emailTextField;
	private UITextField byearTextField;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  	{
    super.onCreate(savedInstanceState);

    // Opaque light grey background that sits behind the scroll view.
    view.setBackgroundColor(0xffdddddd);

    setContentView();
    
    final ActionBar actionBar = getActionBar();
    actionBar.setDisplayHomeAsUpEnabled(false);
    actionBar.setDisplayShowHomeEnabled(true);
    actionBar.setDisplayShowTitleEnabled(true);
    actionBar.setSubtitle(R.string.kLoc_Create_account);

    LinearLayout vcLayout = new LinearLayout(this);
    vcLayout.setOrientation(LinearLayout.VERTICAL);
    vcLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

      // Each child gets its own LayoutParams object. Margins are left, top, right, bottom: 30
      // around the outer edges of the column and 15 between the fields.
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);

      layoutParams.setMargins(30, 30, 30, 15);

      UILabel textLabel1 = new UILabel(this);
      textLabel1.setText(R.string.kLoc_Signup_text1);
      vcLayout.addView(textLabel1, layoutParams);

	  // A fresh params object is needed because the previous one is already attached to
	  // textLabel1, and changing it would also change that label's margins.
	  layoutParams = new LinearLayout.LayoutParams(
	          LinearLayout.LayoutParams.MATCH_PARENT,
	          LinearLayout.LayoutParams.WRAP_CONTENT);
	
	  layoutParams.setMargins(30, 30, 30, 15);

      UILabel textLabel2 = new UILabel(this);
      textLabel2.setText(R.string.kLoc_Signup_text2);
      vcLayout.addView(textLabel2, layoutParams);
      
      layoutParams = new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.MATCH_PARENT,
              LinearLayout.LayoutParams.WRAP_CONTENT);

 	  layoutParams.setMargins(30, 15, 30, 15);

      usernameTextField = new UITextField(this);
      usernameTextField.setHint(R.string.kLoc_Username);
      vcLayout.addView(usernameTextField, layoutParams);

      layoutParams = new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.MATCH_PARENT,
              LinearLayout.LayoutParams.WRAP_CONTENT);

	  layoutParams.setMargins(30, 15, 30, 15);
      
	  passwordTextField = new UITextField(this);
	  passwordTextField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
	  passwordTextField.setHint(R.string.kLoc_Password);
      vcLayout.addView(passwordTextField, layoutParams);

      layoutParams = new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.MATCH_PARENT,
              LinearLayout.LayoutParams.WRAP_CONTENT);

	  layoutParams.setMargins(30, 15, 30, 15);

      emailTextField = new UITextField(this);
      emailTextField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
      emailTextField.setHint("example@gmail.com");
      vcLayout.addView(emailTextField, layoutParams);

      layoutParams = new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.MATCH_PARENT,
              LinearLayout.LayoutParams.WRAP_CONTENT);

	  layoutParams.setMargins(30, 15, 30, 15);

	  byearTextField = new UITextField(this);
	  // Shows a numeric keypad, but the handler still parses the text itself with
	  // NSString.integerValue.
	  byearTextField.setInputType(InputType.TYPE_CLASS_NUMBER);
	  byearTextField.setHint(R.string.kLoc_Year_of_birth);
      vcLayout.addView(byearTextField, layoutParams);

      layoutParams = new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.MATCH_PARENT,
              LinearLayout.LayoutParams.WRAP_CONTENT);

	  // The bottom margin of 30 matches the top margin of the first label, giving the column equal
	  // outer padding.
	  layoutParams.setMargins(30, 15, 30, 30);

	  UIButton button = new UIButton(this);
      button.setText(R.string.kLoc_Create_free_account);
      vcLayout.addView(button, layoutParams);

      // This listener is the only place that calls handleCreateAccount.
      button.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              handleCreateAccount();
          }
      });

    // Wrapping the column in a scroll view keeps the whole form reachable when it is taller than
    // the screen.
    UIScrollView scrollView = new UIScrollView(this);
    scrollView.addView(vcLayout);
      
    view.addView(scrollView);
  	}

  private void handleCreateAccount()
  	{
  	// The username is lowercased before every check and before it is sent, so "Tjes_1" is
  	// validated and registered as "tjes_1".
  	String username = NSString.lowercaseString(usernameTextField.text());
  	String password = passwordTextField.text();
  	String email = emailTextField.text();
  	// The birth year is converted to an int here but is range-checked only at the last validation
  	// step.
  	int byear = NSString.integerValue(byearTextField.text());

  	// Checks run in this order: username length, spaces, allowed characters, password length,
  	// email shape, birth year. Only the first failure shows an alert, and nothing is sent. For
  	// example, username "a" fails here even if the password is also too short.
  	if (NSString.length(username) < 2)
  		{
  		final String kLoc_Error = MNKit.getString(R.string.kLoc_Error);
  		final String kLoc_Login_check1 = MNKit.getString(R.string.kLoc_Login_check1);
  		UIAlertView builder = new UIAlertView(uivc_this);
  		builder.setTitle(kLoc_Error);
  		builder.setMessage(kLoc_Login_check1);
  		// The dismiss button only closes the alert, so the fields keep their input for correction.
  		builder.setPositiveButton(R.string.kLoc_Dismiss, new DialogInterface.OnClickListener()
  			{
  			@Override
  			public void onClick(DialogInterface dialog, int which) {}
  			});
  		builder.setIcon(android.R.drawable.ic_dialog_alert);

  		builder.show();
  		}
  	else if (NSString.containsString(username, " "))
  		{
  		final String kLoc_Error = MNKit.getString(R.string.kLoc_Error);
  		final String kLoc_Login_check2 = MNKit.getString(R.string.kLoc_Login_check2);
  		UIAlertView builder = new UIAlertView(uivc_this);
  		builder.setTitle(kLoc_Error);
  		builder.setMessage(kLoc_Login_check2);
  		builder.setPositiveButton(R.string.kLoc_Dismiss, new DialogInterface.OnClickListener()
  			{
  			@Override
  			public void onClick(DialogInterface dialog, int which) {}
  			});
  		builder.setIcon(android.R.drawable.ic_dialog_alert);

  		builder.show();
  		}
  	else
  		{
  		// The allowed characters are digits, ASCII letters and underscore. Inverting the set makes
  		// the search find the first character outside it.
  		NSCharacterSet set = NSCharacterSet.characterSetWithCharactersInString("0123456789" + "ABCDEFGHIJKLMNOPQRSTUVWXYZ" + "_" + "abcdefghijklmnopqrstuvwxyz");
  		set = set.invertedSet();
  		NSRange range = NSString.rangeOfCharacterFromSet(username, set);
  		// A location other than Integer.MAX_VALUE means such a character was found. For example,
  		// "jan-willem" stops at the hyphen, while "jan_willem" passes.
  		if (range.location != Integer.MAX_VALUE)
  			{
  	  		final String kLoc_Error = MNKit.getString(R.string.kLoc_Error);
  	  		final String kLoc_Login_check3 = MNKit.getString(R.string.kLoc_Login_check3);
  	  		UIAlertView builder = new UIAlertView(uivc_this);
  	  		builder.setTitle(kLoc_Error);
  	  		builder.setMessage(kLoc_Login_check3);
  	  		builder.setPositiveButton(R.string.kLoc_Dismiss, new DialogInterface.OnClickListener()
  	  			{
  	  			@Override
  	  			public void onClick(DialogInterface dialog, int which) {}
  	  			});
  	  		builder.setIcon(android.R.drawable.ic_dialog_alert);

  	  		builder.show();
  			}
  	else if (NSString.length(password) < 4)
  		{
  		// Reached for passwords of 0 to 3 characters; "abcd" would pass.
  		final String kLoc_Error = MNKit.getString(R.string.kLoc_Error);
  		final String kLoc_Login_check4 = MNKit.getString(R.string.kLoc_Login_check4);
  		UIAlertView builder = new UIAlertView(uivc_this);
  		builder.setTitle(kLoc_Error);
  		builder.setMessage(kLoc_Login_check4);
  		builder.setPositiveButton(R.string.kLoc_Dismiss, new DialogInterface.OnClickListener()
  			{
  			@Override
  			public void onClick(DialogInterface dialog, int which) {}
  			});
  		builder.setIcon(android.R.drawable.ic_dialog_alert);

  		builder.show();
  		}
  	else // password
  		{
      // The password is replaced by the output of NSString.clearTextToHex only after its length
      // check, so the 4-character minimum applies to what the user typed. The converted value is
      // used only in the signup URL.
      password = NSString.clearTextToHex(password);
      
  	if (!NSString.containsString(email, "@") || !NSString.containsString(email, ".") || NSString.containsString(email, " "))
  		{
  		final String kLoc_Error = MNKit.getString(R.string.kLoc_Error);
  		final String kLoc_Login_check5 = MNKit.getString(R.string.kLoc_Login_check5);
  		UIAlertView builder = new UIAlertView(uivc_this);
  		builder.setTitle(kLoc_Error);
  		builder.setMessage(kLoc_Login_check5);
  		builder.setPositiveButton(R.string.kLoc_Dismiss, new DialogInterface.OnClickListener()
  			{
  			@Override
  			public void onClick(DialogInterface dialog, int which) {}
  			});
  		builder.setIcon(android.R.drawable.ic_dialog_alert);

  		builder.show();
  		}
  	else
  		{
  		// Accepted years run from 1900 up to the current calendar year inclusive, so 1899 and next
  		// year are both rejected.
  		if (byear < 1900 || byear > Calendar.getInstance().get(Calendar.YEAR))
  			{
  	  		final String kLoc_Error = MNKit.getString(R.string.kLoc_Error);
  	  		final String kLoc_Login_check6 = MNKit.getString(R.string.kLoc_Login_check6);
  	  		UIAlertView builder = new UIAlertView(uivc_this);
  	  		builder.setTitle(kLoc_Error);
  	  		builder.setMessage(kLoc_Login_check6);
  	  		builder.setPositiveButton(R.string.kLoc_Dismiss, new DialogInterface.OnClickListener()
  	  			{
  	  			@Override
  	  			public void onClick(DialogInterface dialog, int which) {}
  	  			});
  	  		builder.setIcon(android.R.drawable.ic_dialog_alert);

  	  		builder.show();
  			}
  		else // byear
  			{
  	        final String kLoc_Connecting = MNKit.getString(R.string.kLoc_Connecting);
  	        // The connecting toast is stored with setToast so the callback can remove it with
  	        // clearToast whatever the outcome.
  	        MNToast toast = new MNToast(uivc_this, kLoc_Connecting, 2);
  	        setToast(toast);

  			// The language code from the resources is sent with both the signup and the email
  			// request.
  			final String lang = MNKit.getString(R.string.kLoc_lang);
  	        TGWS tgws = TGWS.sharedInstance();
  	        // Only the email is escaped with Uri.encode. After the checks above, the username
  	        // holds only letters, digits and underscore, and byear is an int.
  	        String urlString = tgws.urlWithAction("signup&spel=4&username=" + username + "&password=" + password + "&email=" + Uri.encode(email) + "&byear=" + byear + "&lang=" + lang);
  	        tgws.doit(uivc_this, urlString, new TGWS.Callback()
  	      		{
  	      		@Override
  	      		public void onResult(boolean success, String string)
  	      			{
  	      			// The toast is cleared first so it does not stay on screen over the alert or
  	      			// failure toast that follows.
  	      			clearToast();

  	          		if (success)
  	      				{
  	          			// The reply is parsed as a single JSON object whose "retval" selects the
  	          			// outcome. Any code other than the three handled cases is ignored without
  	          			// feedback.
  	          			JSONObject jsonObject = MNJSON.objectFromString(string);
  	          			int retval = MNJSON.intForKey(jsonObject, "retval");
  	          			switch (retval)
  	          				{
  	          				case TGWS.RES_SUCCESS: // ok
  	      		  	          	{
  	      		  	          	// Once the account exists, a second "email" action with origin=1
  	      		  	          	// is sent for the same username and email. The password is not
  	      		  	          	// part of this request.
  	      		  	          	String urlString = tgws.urlWithAction("email&spel=4&origin=1&username=" + username + "&email=" + Uri.encode(email) + "&lang=" + lang);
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
												{
												final String kLoc_Info = MNKit.getString(R.string.kLoc_Info);
												final String kLoc_Signup_confirmation_email_sent = MNKit.getString(R.string.kLoc_Signup_confirmation_email_sent);
												
												UIAlertView builder = new UIAlertView(uivc_this);
												builder.setTitle(kLoc_Info);
												builder.setMessage(kLoc_Signup_confirmation_email_sent);
												builder.setPositiveButton(R.string.kLoc_Dismiss,
													new DialogInterface.OnClickListener() 
														{
														@Override
														public void onClick(DialogInterface dialog, int which)
															{
        								          			// Navigation back to MainViewController.instance is
        								          			// posted to mHandler rather than called inside the
        								          			// dialog callback, so it runs after the click has
        								          			// been handled.
        								          			mHandler.post(new Runnable()
        								    	          		{
        								    	          		@Override
        								    	          		public void run()
        								    	          			{
        												        popToViewController(MainViewController.instance);
        								    	          			}
        								    	          		});
														}
													});
												builder.setIcon(android.R.drawable.ic_dialog_alert);
													
												builder.show();
												}
												break;
												
											default:
												break;
											}
		      		          	      	}
		      		          	      else // fail
		      		          	      	{
		      		          	      	// A failure here comes after signup already succeeded, so
		      		          	      	// the account exists, but no confirmation alert appears
		      		          	      	// and the form stays open.
		      		          	      	final String kLoc_No_internet = MNKit.getString(R.string.kLoc_No_internet);
		      		          	      	MNToast toast = new MNToast(uivc_this, kLoc_No_internet, 0);
		      		          	      	toast.show();
		      		          	      	}
		  	          		        }
  	      		  	          		});
  	      		  	          	}
   	          					break;
          					
							// The user can change the username and press the button again; every
							// check runs anew.
							case TGWS.RES_USERNAME_ALREADY_EXISTS: // username already exists
	      						{
	      						final String kLoc_Error = MNKit.getString(R.string.kLoc_Error);
	      						final String kLoc_Signup_username_already_exists = MNKit.getString(R.string.kLoc_Signup_username_already_exists);
	      						UIAlertView builder = new UIAlertView(uivc_this);
	      						builder.setTitle(kLoc_Error);
	      						builder.setMessage(kLoc_Signup_username_already_exists);
	      						builder.setPositiveButton(R.string.kLoc_Dismiss, new DialogInterface.OnClickListener()
	      							{
	      							@Override
	      							public void onClick(DialogInterface dialog, int which) {}
	      							});
	      						builder.setIcon(android.R.drawable.ic_dialog_alert);

	      						builder.show();
	      						}
	      						break;
          						
							// Same handling as the username case, but for an email address the
							// server already knows.
							case TGWS.RES_EMAIL_ALREADY_EXISTS: // email address already exists
	      						{
	      						final String kLoc_Error = MNKit.getString(R.string.kLoc_Error);
	      						final String kLoc_Signup_email_already_exists = MNKit.getString(R.string.kLoc_Signup_email_already_exists);
	      						UIAlertView builder = new UIAlertView(uivc_this);
	      						builder.setTitle(kLoc_Error);
	      						builder.setMessage(kLoc_Signup_email_already_exists);
	      						builder.setPositiveButton(R.string.kLoc_Dismiss, new DialogInterface.OnClickListener()
	      							{
	      							@Override
	      							public void onClick(DialogInterface dialog, int which) {}
	      							});
	      						builder.setIcon(android.R.drawable.ic_dialog_alert);

	      						builder.show();
	      						}
	      						break;
          					
          					default:
          						break;
  	          				}
  	      				}
  	      			else // fail
  	      				{
  	      		        // Signup request failure: only a short toast appears, and the form keeps
  	      		        // its input for another try.
  	      		        final String kLoc_No_internet = MNKit.getString(R.string.kLoc_No_internet);
  	      		        MNToast toast = new MNToast(uivc_this, kLoc_No_internet, 0);
  	      		        toast.show();
  	      				}
  	      			}
  	      		});
  			}
  		}
  		}
  		}
  	}
}
