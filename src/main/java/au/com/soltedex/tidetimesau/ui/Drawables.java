/*
 * Builds rounded backgrounds that change with the view's state, all from a single colour.
 */
package au.com.soltedex.tidetimesau.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public class Drawables {
    private Drawables() {
    }

    /**
     * A rounded background of the colour, darker while pressed and faded while disabled. The
     * radius is in dp.
     */
    public static Drawable getSelectableDrawableFor(int color, float radius) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Scales the HSV value to 70% for the pressed shade, e.g. a value of 1.0 becomes 0.7.
        hsv[2] *= 0.7f;

        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] { android.R.attr.state_pressed }, getRoundedDrawable(Color.HSVToColor(hsv), radius));
        // Keeps the RGB and sets alpha to 0x66, about 40% opacity, for the disabled state.
        drawable.addState(new int[] { -android.R.attr.state_enabled }, getRoundedDrawable((color & 0x00FFFFFF) | 0x66000000, radius));
        // StateListDrawable uses the first state that matches, so the empty catch-all must come
        // last, and pressed wins over disabled.
        drawable.addState(new int[] {}, getRoundedDrawable(color, radius));
        return drawable;
    }

    private static Drawable getRoundedDrawable(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(Utils.dpToPxF(radius));
        return drawable;
    }
}
