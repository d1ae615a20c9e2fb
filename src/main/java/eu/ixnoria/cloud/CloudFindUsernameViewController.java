/*
 * Screen with one text field and one button that searches the game server for a player. The
 * subclass hooks titleId, configureTextField, checkedValue and action change the label, the field,
 * the validation and the request, while handleFind runs the same flow for each: validate, show a
 * connecting toast, send the request, then parse a two-element JSON reply. The account found is
 * handed to the next screen through a static field, because the Intent carries no data.
 */
package eu.ixnoria.cloud;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Toast;

import eu.ixnoria.lib.foundation.NSCharacterSet;
import eu.ixnoria.lib.foundation.NSString;
import eu.ixnoria.lib.mnkit.MNJSON;
import eu.ixnoria.lib.mnkit.MNKit;
import eu.ixnoria.lib.mnkit.MNToast;
import eu.ixnoria.lib.uikit.UIAlertView;
import eu.ixnoria.lib.uikit.UIButton;
import eu.ixnoria.lib.uikit.UIScrollView;
import eu.ixnoria.lib.uikit.UITextField;
import eu.ixnoria.lib.uikit.UIViewController;
import eu.ixnoria.tjesgamesfrysk.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Looks a player up by user name on the game server and opens the player's profile, from which
 * the user can challenge him. CloudFindEmailViewController does the same by e-mail address.
 */
public class CloudFindUsernameViewController extends UIViewController {
  /**
   * Created in onCreate before configureTextField runs, so subclasses may touch it from that hook
   * onward.
   */
  protected UITextField textField;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    view.setBackgroundColor(Color.rgb(221, 221, 221));
    setContentView();

    ActionBar actionBar = getActionBar();
    actionBar.setDisplayHomeAsUpEnabled(false);
    actionBar.setDisplayShowHomeEnabled(true);
    actionBar.setDisplayShowTitleEnabled(true);
    // The same string serves as both the subtitle and the button label.
    actionBar.setSubtitle(titleId());

    LinearLayout ll = new LinearLayout(this);
    ll.setOrientation(LinearLayout.VERTICAL);
    ll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    // Margins are raw pixels, not dp.
    lp1.setMargins(30, 30, 30, 15);

    textField = new UITextField(this);
    // Called after the field exists but before it is added to the layout, so subclasses set the
    // hint and input type here.
    configureTextField();
    ll.addView(textField, lp1);

    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    lp2.setMargins(30, 15, 30, 30);

    UIButton findButton = new UIButton(this);
    findButton.setText(titleId());
    ll.addView(findButton, lp2);

    findButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        handleFind();
      }
    });

    UIScrollView sv = new UIScrollView(this);
    sv.addView(ll);

    view.addView(sv);
  }

  protected int titleId() {
    return R.string.kLoc_Find_by_username;
  }

  protected void configureTextField() {
    textField.setHint(R.string.kLoc_Username);
  }

  /** The text as it is sent, or null after telling the user why it cannot be. */
  protected String checkedValue() {
    // The name is trimmed and then lowercased, so "  Bob_1 " is checked and sent as "bob_1".
    String username = NSString.lowercaseString(textField.text().trim());
    // The inverted set is every character other than digits, letters and underscore, so a match
    // means an invalid character.
    NSCharacterSet cs = NSCharacterSet.characterSetWithCharactersInString("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz").invertedSet();
    // The checks run in order so the most specific message wins: "a b" has length 3, so it fails
    // on the space check rather than the character check that would also reject it.
    if (NSString.length(username) < 2) {
      showError(R.string.kLoc_Login_check1);
    } else if (NSString.containsString(username, " ")) {
      showError(R.string.kLoc_Login_check2);
    } else if (NSString.rangeOfCharacterFromSet(username, cs).location != Integer.MAX_VALUE) {
      showError(R.string.kLoc_Login_check3);
    } else {
      return username;
    }
    return null;
  }

  /**
   * The base check lets only digits, letters and underscore through, so the value goes into the
   * query without encoding.
   */
  protected String action(String value) {
    return TGWS.CMD_GET_ACCOUNT + "&spel=4&username=" + value;
  }

  /**
   * An error alert whose only button closes it without any further action.
   */
  protected void showError(int messageId) {
    UIAlertView alertView = new UIAlertView(uivc_this);
    alertView.setTitle(MNKit.getString(R.string.kLoc_Error));
    alertView.setMessage(MNKit.getString(messageId));
    alertView.setPositiveButton(R.string.kLoc_Dismiss, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
      }
    });
    alertView.setIcon(android.R.drawable.ic_dialog_alert);
    alertView.show();
  }

  private void handleFind() {
    String value = checkedValue();
    if (value == null) {
      return;
    }

    // The toast is kept through setToast so clearToast can remove it when the reply arrives.
    setToast(new MNToast(uivc_this, MNKit.getString(R.string.kLoc_Connecting), 2));

    TGWS tgws = TGWS.sharedInstance();
    String url = tgws.urlWithAction(action(value));
    tgws.doit(uivc_this, url, new TGWS.Callback() {
      @Override
      public void onResult(boolean success, String response) {
        clearToast();

        if (!success) {
          new MNToast(uivc_this, MNKit.getString(R.string.kLoc_No_internet), Toast.LENGTH_SHORT).show();
          return;
        }
        // The reply must be an array whose element 0 carries retval and whose element 1 is the
        // account.
        JSONArray arr = MNJSON.arrayFromString(response);
        JSONObject obj = arr != null ? MNJSON.objectAtIndex(arr, 0) : null;
        JSONObject account = arr != null ? MNJSON.objectAtIndex(arr, 1) : null;
        // A missing element, a retval other than RES_SUCCESS or an unparsable reply all produce
        // the same "not found" message.
        if (obj == null || MNJSON.intForKey(obj, "retval") != TGWS.RES_SUCCESS || account == null) {
          showError(R.string.kLoc_User_not_found);
          return;
        }

        // Our own account opens our profile, as the users and friends lists do.
        Intent intent;
        if (NSString.isEqualToString(MNJSON.stringForKey(account, TGWS.USERNAME), CloudSession.sharedInstance().username)) {
          intent = new Intent(uivc_this, CloudProfileViewController.class);
        } else {
          // The account is passed through a static field that the user screen reads when it
          // starts.
          CloudUserViewController.static_object = account;
          intent = new Intent(uivc_this, CloudUserViewController.class);
        }
        pushIntent(intent);
      }
    });
  }
}
