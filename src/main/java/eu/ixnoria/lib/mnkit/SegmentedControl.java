/*
 * A horizontal LinearLayout of TextView segments, one for each item of the given array, shown as
 * text. The tap handlers and setSelectedSegmentIndex share one selected index. Every change of
 * selection restyles all segments: the selected one is filled with the tint and has white text,
 * and the others are white with tinted text. Every segment has a tinted border. The control starts
 * with no segment selected.
 */
package eu.ixnoria.lib.mnkit;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.ixnoria.lib.foundation.NSArray;
import eu.ixnoria.lib.uikit.UIControl;

/**
 * A row of segments of which one is selected. A tap on another segment selects it and calls the
 * listener; setSelectedSegmentIndex does not call it.
 */
public class SegmentedControl extends LinearLayout {

    private static final int TINT = 0xff4a78b6;

    /**
     * Index of the selected child, or -1 when no segment is selected.
     */
    private int selected = -1;
    private UIControl.EventValueChangedListener listener;

    public SegmentedControl(Context context, NSArray<?> segments) {
        super(context);
        setOrientation(HORIZONTAL);
        int pad = (int) (10 * MNDisplay.scale);
        for (int i = 0; i < segments.count(); i++) {
            // Copied to a final local so that each click listener keeps its own segment's index.
            final int index = i;
            TextView segment = new TextView(context);
            // String.valueOf accepts any item, so a null entry shows as the text "null".
            segment.setText(String.valueOf(segments.objectAtIndex(i)));
            segment.setGravity(Gravity.CENTER);
            segment.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18 * MNDisplay.scale);
            // Vertical padding is half the horizontal padding. At scale 2 this gives 20 px left
            // and right and 10 px top and bottom.
            segment.setPadding(pad, pad / 2, pad, pad / 2);
            segment.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A tap on the segment that is already selected changes nothing and does not
                    // call the listener.
                    if (index == selected) return;
                    setSelectedSegmentIndex(index);
                    if (listener != null) listener.valueChanged();
                }
            });
            addView(segment, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        // Styles every segment as unselected. Without this call, segments would have no border or
        // colours until the first selection.
        setSelectedSegmentIndex(-1);
    }

    /**
     * Any index is accepted. An index outside 0..count-1 leaves every segment styled as
     * unselected, while selectedSegmentIndex still returns that index.
     */
    public void setSelectedSegmentIndex(int index) {
        selected = index;
        for (int i = 0; i < getChildCount(); i++) {
            TextView segment = (TextView) getChildAt(i);
            GradientDrawable background = new GradientDrawable();
            // The border is at least 1 px, even when the scale is below 1.
            background.setStroke((int) Math.max(1, MNDisplay.scale), TINT);
            background.setColor(i == index ? TINT : 0xffffffff);
            segment.setBackground(background);
            segment.setTextColor(i == index ? 0xffffffff : TINT);
        }
    }

    /**
     * -1 when no segment is selected.
     */
    public int selectedSegmentIndex() {
        return selected;
    }

    public void setEventValueChangedListener(UIControl.EventValueChangedListener listener) {
        this.listener = listener;
    }
}
