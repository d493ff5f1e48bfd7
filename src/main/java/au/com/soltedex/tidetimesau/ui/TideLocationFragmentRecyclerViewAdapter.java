/*
 * Shows one row per day of a LocationData, each drawn as a chart for that day's index. The adapter
 * holds the current data, the screen width in pixels and a 150 dp height, and passes them to the
 * chart on every bind. Both sizes are computed once at construction. setLocationData only swaps
 * the data, and notifyDataSetChanged, which setLocations triggers, is what makes RecyclerView
 * rebind.
 */
package au.com.soltedex.tidetimesau.ui;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import au.com.soltedex.tidetimesau.R;
import au.com.soltedex.tidetimesau.data.Location;
import au.com.soltedex.tidetimesau.data.LocationData;

import java.util.ArrayList;

public class TideLocationFragmentRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final TideLocationFragment mListener;
    private LocationData locationData;
    private int mDisplayMetricsWidthPixels;
    private int mHeight;

    public TideLocationFragmentRecyclerViewAdapter(TideLocationFragment listener, LocationData argLocationData) {
        mListener = listener;

        // A null argLocationData makes getItemCount throw.
        locationData = argLocationData;

        // System resources give the full display width rather than the parent's width. Both values
        // are captured once, so later display changes are not picked up by this adapter.
        mDisplayMetricsWidthPixels = Resources.getSystem().getDisplayMetrics().widthPixels;
        mHeight = Utils.dpToPx(150);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root means layout params declared on the root element are not
        // applied to the row view.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_tide_day, null, false);

        return new TideLocationRecyclerViewViewHolderItem((ConstraintLayout)view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final TideLocationRecyclerViewViewHolderItem holderItem = ((TideLocationRecyclerViewViewHolderItem)holder);

        // The adapter position doubles as the day index into locationData.days, so row 0 charts
        // the first day.
        holderItem.mChart.setLocationData(locationData, position, mDisplayMetricsWidthPixels, mHeight);

        // The row view also receives the data and day index, separately from the chart.
        holderItem.mView.mLocationData = locationData;
        holderItem.mView.mDayIndex = position;
    }

    @Override
    public int getItemCount() {
        // The row count follows the days list, so an empty list shows no rows.
        return locationData.days.size();
    }

    public void setLocations(ArrayList<Location> locationList) { notifyDataSetChanged(); }

    /**
     * No notification is sent here, so rows already shown keep the old data until a notify call
     * forces a rebind.
     */
    public void setLocationData(LocationData argLocationData) {
        locationData = argLocationData;
    }
}
