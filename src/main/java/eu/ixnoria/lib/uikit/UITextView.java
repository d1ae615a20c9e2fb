/*
 * Multi-line EditText that carries a frame, starting at zero size. UIView's static setPosition,
 * setCenter, setSize and setFrame overloads for this type keep that frame in step with its
 * AbsoluteLayout parameters. The class also has the same keyboard show and hide helpers as the
 * text field.
 */
package eu.ixnoria.lib.uikit;

import android.content.Context;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import eu.ixnoria.lib.coregraphics.CGRect;

public class UITextView extends EditText
{
	public UIFont font;
	public CGRect frame;
	public int tag = 0;
	protected int width;
	protected int height;
	private Context context;

	public UITextView(Context context)
	{
		super(context);

		this.context = context;

		this.frame = CGRect.Zero();
	}

	public String text()
	{
		return getText().toString();
	}

	public void setText(String text)
	{

		super.setText(text);
	}

	public boolean editable()
	{
		return true;
	}

	public void setEditable(boolean editable)
	{

	}

	public void setTextAlignment(int textAlignment)
	{
		switch (textAlignment)
		{
			case 0:
				// START and END follow the layout direction, so codes 0 and 2 swap sides in
				// right-to-left layouts; codes other than 0 to 2 change nothing.
				setGravity(Gravity.START);
				break;

			case 1:
				setGravity(Gravity.CENTER);
				break;

			case 2:
				setGravity(Gravity.END);
				break;
		}
	}

	public boolean becomeFirstResponder()
	{
		InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

		// False means the input method did not accept the request to show the keyboard.
		return inputMethodManager.showSoftInput(this, 0);
	}

	public boolean resignFirstResponder()
	{
		InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

		inputMethodManager.hideSoftInputFromWindow(this.getWindowToken(), 0);

		// Returns true even when no keyboard was showing.
		return true;
	}
}
