package eu.ixnoria.lib.uikit;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * An on/off switch. The click listener runs after every change the user makes, by a tap or by
 * dragging the thumb, and reads the new state with isOn; setOn does not run it.
 */
public class UISwitch extends Switch {

	private View.OnClickListener clickListener;
	private boolean settingOn;

	public UISwitch(Context context) {
		super(context);
		setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				if (!settingOn && clickListener != null) clickListener.onClick(UISwitch.this);
			}
		});
	}

	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		clickListener = listener;
	}

	public void setOn(boolean on) {
		settingOn = true;
		setChecked(on);
		settingOn = false;
	}

	public boolean isOn() {
		return isChecked();
	}
}
