/*
 * Stand-in for info.hoang8f.android.segmented.SegmentedGroup (the android-segmented library,
 * which no package registry the build uses serves). Only what the app calls: the constructors and
 * updateBackground(); the rest is RadioGroup's.
 */
package info.hoang8f.android.segmented;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A RadioGroup whose buttons are drawn as one row of joined segments: the checked one filled with
 * the tint colour, the others white with a tinted border, the outer corners rounded.
 */
public class SegmentedGroup extends RadioGroup {
    private static final int TINT = Color.rgb(0x33, 0xb5, 0xe5);
    private final float density;

    public SegmentedGroup(Context context) {
        this(context, null);
    }

    public SegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    /** Styles the children as segments; call again after adding or removing buttons. */
    public void updateBackground() {
        int count = getChildCount();
        int stroke = Math.max(1, (int) density);
        float r = 5 * density;
        ColorStateList textColors = new ColorStateList(
            new int[][] { { android.R.attr.state_checked }, {} }, new int[] { Color.WHITE, TINT });
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            float left = i == 0 ? r : 0, right = i == count - 1 ? r : 0;
            float[] radii = { left, left, right, right, right, right, left, left };
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[] { android.R.attr.state_checked }, segment(radii, TINT, stroke));
            background.addState(new int[] {}, segment(radii, Color.WHITE, stroke));
            child.setBackground(background);
            if (child instanceof RadioButton) {
                RadioButton button = (RadioButton) child;
                button.setButtonDrawable(null);
                button.setGravity(Gravity.CENTER);
                button.setTextColor(textColors);
                button.setPadding((int) (10 * density), (int) (5 * density), (int) (10 * density), (int) (5 * density));
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Neighbouring borders overlap so that the row shows one line between segments.
            lp.setMargins(i == 0 ? 0 : -stroke, 0, 0, 0);
            child.setLayoutParams(lp);
        }
    }

    private static GradientDrawable segment(float[] radii, int fill, int stroke) {
        GradientDrawable d = new GradientDrawable();
        d.setCornerRadii(radii);
        d.setColor(fill);
        d.setStroke(stroke, TINT);
        return d;
    }
}
