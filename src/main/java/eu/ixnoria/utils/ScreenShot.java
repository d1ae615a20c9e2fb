package eu.ixnoria.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Draws a view as it is now laid out into a new bitmap of the view's size.
 */
public class ScreenShot {
    private final View view;

    public ScreenShot(View view) {
        this.view = view;
    }

    public Bitmap snap() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
