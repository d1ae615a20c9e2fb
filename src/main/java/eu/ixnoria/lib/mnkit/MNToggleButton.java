package eu.ixnoria.lib.mnkit;

import android.content.Context;
import android.view.View;

import eu.ixnoria.lib.uikit.UIBarButtonItem;

/**
 * An image button that keeps an on/off state. A tap toggles the state and then calls
 * handlePressed; setOn changes the state without calling it.
 */
public class MNToggleButton extends UIBarButtonItem {

    private boolean on;

    public MNToggleButton(Context context, int drawableRes) {
        super(context);
        setImageResource(drawableRes);
        setOn(false);
        setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setOn(!on);
                handlePressed();
            }
        });
    }

    public boolean isOn() {
        return on;
    }

    /**
     * On shows the image at full strength, off dimmed.
     */
    public void setOn(boolean on) {
        this.on = on;
        setSelected(on);
        setImageAlpha(on ? 255 : 153);
    }

    public void handlePressed() {
    }
}
