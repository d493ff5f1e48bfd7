/*
 * Holds one chart-page row. The item view is cast to TideDayConstraintLayout so the page can carry
 * its day, and the TideChartView is found by the chart id.
 */
package au.com.soltedex.tidetimesau.ui;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import au.com.soltedex.tidetimesau.R;

public class TideLocationRecyclerViewViewHolderItem extends RecyclerView.ViewHolder {
    public final TideDayConstraintLayout mView;
    public final TideChartView mChart;

    public TideLocationRecyclerViewViewHolderItem(ConstraintLayout view) {
        super(view);
        mView = (TideDayConstraintLayout) view;
        mChart = view.findViewById(R.id.chart);
    }
}
