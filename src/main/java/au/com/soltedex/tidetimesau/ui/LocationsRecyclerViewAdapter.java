/*
 * Binds a list of tide locations to reusable rows showing a name, a subtitle and a pin glyph that
 * differs for primary and other locations. The list comes from the constructor and can be swapped
 * with setLocations, which redraws every row. With distance shown, the subtitle puts the scaled
 * distance before the region name. A tap hands the row's bound Location to the listener given at
 * construction.
 */
package au.com.soltedex.tidetimesau.ui;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import au.com.soltedex.tidetimesau.Application;
import au.com.soltedex.tidetimesau.R;
import au.com.soltedex.tidetimesau.data.Location;
import au.com.soltedex.tidetimesau.data.Model;

import java.util.ArrayList;

/**
 * Locations with their region as subtitle, or with their distance and region for the nearest
 * list, e.g. "12.3 km, Auckland".
 */
public class LocationsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewViewHolderItem<Location>>
{
    /**
     * Receives row taps; it is called without a null check, so callers must pass a non-null
     * listener.
     */
    private final List2Fragment.OnFragmentInteractionListener mListener;
    private final boolean mShowDistance;
    private ArrayList<Location> mLocations;
    /**
     * Both pins are loaded once from the application context and shared by every row.
     */
    private final Drawable mPrimaryLocationGlyph;
    private final Drawable mSecondaryLocationGlyph;

    // -----------------------------------------------------------------------------
    public LocationsRecyclerViewAdapter(ArrayList<Location> locations, boolean showDistance, List2Fragment.OnFragmentInteractionListener listener)
    {
        mLocations = locations;
        mShowDistance = showDistance;
        mListener = listener;
        mPrimaryLocationGlyph = ContextCompat.getDrawable(Application.getContext(), R.drawable.ic_green_baseline_location_on_24px);
        mSecondaryLocationGlyph = ContextCompat.getDrawable(Application.getContext(), R.drawable.ic_red_baseline_location_on_24px);
    }

    // -----------------------------------------------------------------------------
    public void setLocations(ArrayList<Location> locations)
    {
        // Replaces the list reference outright and redraws all rows; the old list is no longer
        // read.
        mLocations = locations;
        notifyDataSetChanged();
    }

    // -----------------------------------------------------------------------------
    @Override
    public RecyclerViewViewHolderItem<Location> onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerViewViewHolderItem<Location> holder = new RecyclerViewViewHolderItem<>(
            (ConstraintLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recycler_view_item, parent, false));
        // The tap reads holder.mItem when it happens, so a recycled holder reports the location
        // bound last.
        holder.mView.setOnClickListener(v -> mListener.onLocationClicked(holder.mItem));
        return holder;
    }

    // -----------------------------------------------------------------------------
    @Override
    public void onBindViewHolder(RecyclerViewViewHolderItem<Location> holder, int position)
    {
        Location location = mLocations.get(position);
        holder.mItem = location;
        holder.mTitleTextView.setText(location.name);
        // Distance times Model.DISTANCE_MULTIPLIER is rounded to one decimal, e.g. 12.345 becomes
        // "12.3", then Location.DISTANCE_UNIT and the region name are appended; String.format uses
        // the device's default locale, so the decimal separator follows it.
        holder.mSubTitleTextView.setText(mShowDistance
            ? String.format("%.1f", location.distance * Model.DISTANCE_MULTIPLIER) + Location.DISTANCE_UNIT + location.region.name
            : location.region.name);
        holder.mGlyph.setImageDrawable(location.primary ? mPrimaryLocationGlyph : mSecondaryLocationGlyph);
    }

    // -----------------------------------------------------------------------------
    @Override
    public int getItemCount()
    {
        return mLocations.size();
    }

    // -----------------------------------------------------------------------------
}
