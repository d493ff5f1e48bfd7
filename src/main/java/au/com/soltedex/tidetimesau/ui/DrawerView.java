package au.com.soltedex.tidetimesau.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The handle of the drawer that holds the location's details: a short rounded bar in its centre.
 */
public class DrawerView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFFBDBDBD);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float halfWidth = Utils.dpToPxF(18);
        float halfHeight = Utils.dpToPxF(2.5f);
        canvas.drawRoundRect(getWidth() / 2f - halfWidth, getHeight() / 2f - halfHeight,
            getWidth() / 2f + halfWidth, getHeight() / 2f + halfHeight, halfHeight, halfHeight, mPaint);
    }
}
