package eu.ixnoria.cloud;

import android.net.Uri;
import android.text.InputType;

import eu.ixnoria.lib.foundation.NSString;
import eu.ixnoria.tjesgamesfrysk.R;

/**
 * Looks a player up by e-mail address (find_email, answered like get_account) and opens the
 * player's profile.
 */
public class CloudFindEmailViewController extends CloudFindUsernameViewController {

  @Override
  protected int titleId() {
    return R.string.kLoc_Find_by_email;
  }

  @Override
  protected void configureTextField() {
    textField.setHint("example@gmail.com");
    textField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
  }

  /** Checked as the signup screen checks an address. */
  @Override
  protected String checkedValue() {
    String email = textField.text().trim();
    if (!NSString.containsString(email, "@") || !NSString.containsString(email, ".") || NSString.containsString(email, " ")) {
      showError(R.string.kLoc_Login_check5);
      return null;
    }
    return email;
  }

  @Override
  protected String action(String value) {
    return TGWS.CMD_FIND_EMAIL + "&spel=4&email=" + Uri.encode(value);
  }
}
