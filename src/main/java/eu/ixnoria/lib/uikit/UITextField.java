/*
 * Wraps a single-line EditText with string accessors, a password toggle and numeric alignment
 * codes. It also shows or hides the soft keyboard through the InputMethodManager of the context
 * stored at construction.
 */
package eu.ixnoria.lib.uikit;

import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class UITextField extends EditText
{
	private Context context;

	public UITextField(Context context)
	{
		super(context);

		this.context = context;


		this.setSingleLine();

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

	/**
	 * setInputType replaces the whole input type, so switching either way discards any flags set
	 * earlier. The password variation masks the typed characters.
	 */
	public void setPassword(boolean password)
	{
		if (password)
		{ setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); }
		else
		{ setInputType(InputType.TYPE_CLASS_TEXT); }
	}

	/**
	 * Code 0 maps to left gravity, 1 to centre and 2 to right; any other value leaves gravity as
	 * it was. These codes replace View's own text-alignment constants for this class.
	 */
	public void setTextAlignment(int textAlignment)
	{
		switch (textAlignment)
		{
			case 0:
				super.setGravity(Gravity.LEFT);
				break;

			case 1:
				super.setGravity(Gravity.CENTER);
				break;

			case 2:
				super.setGravity(Gravity.RIGHT);
				break;
		}
	}

	public boolean becomeFirstResponder()
	{
		InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Returns the manager's answer to the show request, so false means the keyboard was not
		// shown.
		return inputMethodManager.showSoftInput(this, 0);
	}

	public boolean resignFirstResponder()
	{
		InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

		inputMethodManager.hideSoftInputFromWindow(this.getWindowToken(), 0);

		// Returns true whatever hideSoftInputFromWindow reported.
		return true;
	}
}
