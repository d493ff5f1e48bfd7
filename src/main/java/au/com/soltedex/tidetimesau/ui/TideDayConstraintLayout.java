package au.com.soltedex.tidetimesau.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import au.com.soltedex.tidetimesau.data.LocationData;

/**
 * One chart page; it knows which day of which data it shows.
 */
public class TideDayConstraintLayout extends ConstraintLayout {
    public LocationData mLocationData;
    public int mDayIndex;

    public TideDayConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
