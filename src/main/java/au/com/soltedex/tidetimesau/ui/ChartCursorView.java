/*
 * Draws the cursor over the tide chart: a vertical line through the view's middle and, once
 * setHeight has supplied a height, a mark at the y that TideChartView.getY computes for it.
 */
package au.com.soltedex.tidetimesau.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import au.com.soltedex.tidetimesau.Globals;

/**
 * Lies over the chart: a line down the centre and a mark at the centred time's height, placed as
 * the chart places its curve.
 */
public class ChartCursorView extends View {
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mHeight;
    private float mMinimumHeight;
    private float mMaximumHeight;
    /**
     * False until the first setHeight, so only the line is drawn before a height is known.
     */
    private boolean mHasHeight = false;

    public ChartCursorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLinePaint.setColor(0xFF212121);
        mLinePaint.setStrokeWidth(Utils.dpToPxF(1));
        mMarkPaint.setColor(0xFFFFA000);
    }

    public void setHeight(float height, float minimumHeight, float maximumHeight) {
        mHeight = height;
        mMinimumHeight = minimumHeight;
        mMaximumHeight = maximumHeight;
        mHasHeight = true;
        // Requests a redraw so the mark moves to the new height.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = getWidth() / 2f;
        // The line stops Globals.getTimeBandHeight() above the bottom edge.
        canvas.drawLine(x, 0, x, getHeight() - Globals.getTimeBandHeight(), mLinePaint);
        if (mHasHeight) {
            float y = TideChartView.getY(mHeight, mMinimumHeight, mMaximumHeight, getHeight());
            canvas.drawCircle(x, y, Utils.dpToPxF(6), mMarkPaint);
            canvas.drawCircle(x, y, Utils.dpToPxF(6), mLinePaint);
        }
    }
}
