/*
 * Draws one day of tide heights as a curve on a canvas. setLocationData stores the data and the
 * day index, sizes the view and asks for a redraw. onDraw then maps every height to a y through
 * getY, which puts the data's lowest tide on the lower grid line and its highest on the upper one,
 * so all days of the same data share one vertical scale. The area under the curve is filled down
 * to a coloured band along the bottom, which carries a label every three hours.
 */
package au.com.soltedex.tidetimesau.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import au.com.soltedex.tidetimesau.Globals;
import au.com.soltedex.tidetimesau.R;
import au.com.soltedex.tidetimesau.data.Day;
import au.com.soltedex.tidetimesau.data.Event;
import au.com.soltedex.tidetimesau.data.LocationData;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * One day's tide curve, one page wide: the curve between the lowest and highest tide of the data,
 * with a grid band above and below it and a time band at the bottom.
 */
public class TideChartView extends View {
    /**
     * Labels the first hour mark with the day's short weekday name and its day of month.
     */
    private static final DateTimeFormatter DAY_FORMATTER = DateTimeFormatter.ofPattern("E d");

    private final Paint mCurvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGridTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTimeBandPaint = new Paint();
    private final Paint mTimeBandTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    /**
     * Null until setLocationData is called; while it is null, onDraw draws nothing.
     */
    private LocationData mLocationData;
    private int mDayIndex;

    public TideChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int primaryColor = ContextCompat.getColor(context, R.color.colorPrimary);
        mCurvePaint.setColor(primaryColor);
        mCurvePaint.setStyle(Paint.Style.STROKE);
        mCurvePaint.setStrokeWidth(Utils.dpToPxF(2));
        mFillPaint.setColor(0x331565C0);
        mGridPaint.setColor(0xFFE0E0E0);
        mGridPaint.setStrokeWidth(Utils.dpToPxF(1));
        mGridTextPaint.setColor(0xFF616161);
        mGridTextPaint.setTextSize(Globals.getGridTextHeight());
        mTimeBandPaint.setColor(primaryColor);
        mTimeBandTextPaint.setColor(0xFFFFFFFF);
        mTimeBandTextPaint.setTextSize(Globals.getTimeBandTextHeight());
    }

    /**
     * The y of a height in a chart of the given view height.
     */
    public static float getY(float height, float minimumHeight, float maximumHeight, float viewHeight) {
        // The curve lies between the top grid band and the grid band that sits above the time
        // band, and heights map linearly with the highest at the top. With top 20, bottom 180,
        // minimum 0 and maximum 2, a height of 1 gives 180 - 0.5 * 160 = 100. Flat data, where the
        // maximum is not above the minimum, is placed in the middle, which avoids dividing by
        // zero.
        float top = Globals.getGridTopAndBottomBandHeight();
        float bottom = viewHeight - Globals.getTimeBandHeight() - Globals.getGridTopAndBottomBandHeight();
        if (maximumHeight <= minimumHeight)
            return (top + bottom) / 2;
        return bottom - (height - minimumHeight) / (maximumHeight - minimumHeight) * (bottom - top);
    }

    public void setLocationData(LocationData locationData, int dayIndex, int width, int height) {
        mLocationData = locationData;
        mDayIndex = dayIndex;
        // Needs layout params to be present already, as they are for a view inflated into a
        // parent. The new size takes effect on the next layout pass, and invalidate schedules
        // onDraw.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        setLayoutParams(layoutParams);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mLocationData == null)
            return;

        // mDayIndex must be a valid index into the data's days.
        Day day = mLocationData.days.get(mDayIndex);
        float width = getWidth();
        float height = getHeight();
        float minimum = mLocationData.minimumTideHeight;
        float maximum = mLocationData.maximumTideHeight;
        float timeBandTop = height - Globals.getTimeBandHeight();

        float top = getY(maximum, minimum, maximum, height);
        float bottom = getY(minimum, minimum, maximum, height);
        canvas.drawLine(0, top, width, top, mGridPaint);
        canvas.drawLine(0, bottom, width, bottom, mGridPaint);
        // The maximum label sits 4 dp above its line and the minimum label one text height below
        // its line, so neither falls inside the curve area.
        canvas.drawText(Event.formatHeight("%.2f", maximum), Globals.getTimeBandTextOffsetX(), top - Utils.dpToPxF(4), mGridTextPaint);
        canvas.drawText(Event.formatHeight("%.2f", minimum), Globals.getTimeBandTextOffsetX(), bottom + Globals.getGridTextHeight(), mGridTextPaint);

        mPath.reset();
        for (int minute = 0; minute < day.heights.length; minute++) {
            // Each height is one minute of the day spread across the width; minute 720, for
            // example, lands at half the width.
            float x = minute * width / 1440f;
            float y = getY(day.heights[minute], minimum, maximum, height);
            if (minute == 0)
                mPath.moveTo(x, y);
            else
                mPath.lineTo(x, y);
        }
        // The curve is stroked before the path is extended, so the outline leaves out the sides
        // and base added next.
        canvas.drawPath(mPath, mCurvePaint);
        // Running the path down to the time band and along both edges turns it into the area under
        // the curve for the translucent fill.
        mPath.lineTo(width, timeBandTop);
        mPath.lineTo(0, timeBandTop);
        mPath.close();
        canvas.drawPath(mPath, mFillPaint);

        canvas.drawRect(0, timeBandTop, width, height, mTimeBandPaint);
        // Text is drawn from its baseline, so adding half of the band height plus the text height
        // centres the label in the band; it is then lifted 2 dp.
        float textY = timeBandTop + (Globals.getTimeBandHeight() + Globals.getTimeBandTextHeight()) / 2 - Utils.dpToPxF(2);
        // Hours 0, 3, ..., 21 give eight vertical grid lines; hour 9, for example, sits at 9/24 of
        // the width. Hour 0 shows the date, formatted in UTC, and the others show a two-digit hour
        // such as 03.
        for (int hour = 0; hour < 24; hour += 3) {
            float x = hour * width / 24f;
            canvas.drawLine(x, 0, x, timeBandTop, mGridPaint);
            String text = (hour == 0)
                ? LocalDateTime.ofInstant(day.date, ZoneOffset.UTC).format(DAY_FORMATTER)
                : String.format("%02d", hour);
            canvas.drawText(text, x + Globals.getTimeBandTextOffsetX(), textY, mTimeBandTextPaint);
        }
    }
}
