/*
 * Lays out a grey text and a right chevron in one vertically centred horizontal row.
 */
package au.com.soltedex.tidetimesau.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.soltedex.tidetimesau.R;

/**
 * A row's accessory that shows the current value before the chevron.
 */
public class ExtendedAccessoryView extends LinearLayout {
    /**
     * Public so that callers can set the value text directly.
     */
    public final TextView mTextView;

    public ExtendedAccessoryView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        mTextView = new TextView(context);
        mTextView.setTextColor(0xFF666666);
        // The 8 dp right padding keeps the text off the chevron.
        mTextView.setPadding(0, 0, Utils.dpToPx(8), 0);
        addView(mTextView);

        ImageView chevron = new ImageView(context);
        chevron.setImageResource(R.drawable.ic_chevron_right_24px);
        addView(chevron);
    }
}
