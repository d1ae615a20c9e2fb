/*
 * A UIView holding one TextView that covers its whole frame, used to lay centred, padded,
 * grey-blue text over other content; setText only replaces that label's text.
 */
package eu.ixnoria.lib.mnkit;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import eu.ixnoria.lib.uikit.UIView;

/**
 * Centred multi-line text filling the frame of the view, laid over another view.
 */
public class MNTextOverlay extends UIView {

    private final TextView label;

    public MNTextOverlay(Context context) {
        super(context);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(0xff4c566c);
        // Text size and padding are in pixels scaled by MNDisplay.scale, so a scale of 2 gives 40
        // px text and 40 px of padding on every side.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * MNDisplay.scale);
        int p = (int) (20 * MNDisplay.scale);
        label.setPadding(p, p, p, p);
        // Placed at (0,0) with MATCH_PARENT in both directions, so the label, and with it the
        // centred text, spans the overlay's full frame.
        addView(label, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0));
    }

    public void setText(String text) {
        label.setText(text);
    }
}
