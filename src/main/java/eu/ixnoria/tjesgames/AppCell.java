/*
 * Builds a table cell row with a square icon pinned to the left and a black text label pinned to
 * the right, both vertically centered inside a RelativeLayout that fills the cell. textLabel comes
 * from UITableViewCell and is restyled and moved into this layout. Every size and padding is a
 * base value multiplied by MNDisplay.scale; with scale 2 the icon is 128 by 128 px and the text is
 * 44 px.
 */
package eu.ixnoria.tjesgames;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import eu.ixnoria.lib.mnkit.MNDisplay;
import eu.ixnoria.lib.uikit.UIImageView;
import eu.ixnoria.lib.uikit.UITableViewCell;
import eu.ixnoria.lib.uikit.UIView;

public class AppCell extends UITableViewCell {

    public UIImageView imageView;

    public AppCell(Context context){
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout relativeLayout = new RelativeLayout(context);
        LinearLayout verticalLayout = new LinearLayout(context);
        verticalLayout.setOrientation(LinearLayout.VERTICAL);

        imageView = new UIImageView(context);
        UIView.setSize(imageView, 64.0f * MNDisplay.scale, 64.0f * MNDisplay.scale);
        imageView.setPadding(
                (int)(12.0f * MNDisplay.scale), (int)(7.0f * MNDisplay.scale), 0, (int)(7.0f * MNDisplay.scale));

        // The rules go on a copy of the icon's size set above.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageView.getLayoutParams());

        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        imageView.setLayoutParams(params);

        relativeLayout.addView(imageView);

        textLabel.setPadding(
                (int)(12.0f * MNDisplay.scale), (int)(7.0f * MNDisplay.scale), (int)(12.0f * MNDisplay.scale),
                (int)(7.0f * MNDisplay.scale));
        textLabel.setTextColor(Color.BLACK);
        // Pixel units fix the size at 22 times the scale, so the user's font scale setting does
        // not apply.
        textLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22.0f * MNDisplay.scale);

        params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        textLabel.setLayoutParams(params);

        relativeLayout.addView(textLabel);

        LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // MATCH_PARENT in both directions lets the left and right alignment rules reach the cell
        // edges.
        addView(relativeLayout, cellParams);
    }

}
