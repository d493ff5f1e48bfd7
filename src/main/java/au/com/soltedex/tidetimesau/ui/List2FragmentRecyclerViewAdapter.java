/*
 * A RecyclerView adapter that shows the selected region's locations, each row with its name and a
 * green or red pin depending on the location's primary flag. It starts with the model's full
 * location list. Its Filter swaps that list for a case-insensitive name match, then refreshes the
 * view. Row taps hide the keyboard and are passed to the owning List2Fragment, which applies its
 * own tap debounce.
 */
package au.com.soltedex.tidetimesau.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import au.com.soltedex.tidetimesau.Application;
import au.com.soltedex.tidetimesau.R;
import au.com.soltedex.tidetimesau.data.Location;
import au.com.soltedex.tidetimesau.data.Model;

import java.util.ArrayList;

public class List2FragmentRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements Filterable
{
    /**
     * The owning fragment, used both for click callbacks and to reach its activity when hiding the
     * keyboard.
     */
    private final List2Fragment mListener;
    private final Model mModel;
    /**
     * The list currently shown. It holds the same list object as the region's locations until a
     * non-empty query produces a new list.
     */
    private ArrayList<Location> mLocationsFiltered;
    /**
     * Both glyph drawables are loaded once here and shared by every row.
     */
    private Drawable mPrimaryLocationGlyph;
    private Drawable mSecondaryLocationGlyph;

    // -----------------------------------------------------------------------------
    public List2FragmentRecyclerViewAdapter(List2Fragment listener)
    {
        mListener = listener;
        mModel = Application.getModel();
        // The selected region must already be set in the model, or this line fails when the
        // adapter is built.
        mLocationsFiltered = mModel.mSelectedRegion.locations;
        mPrimaryLocationGlyph = ContextCompat.getDrawable(Application.getContext(), R.drawable.ic_green_baseline_location_on_24px);
        mSecondaryLocationGlyph = ContextCompat.getDrawable(Application.getContext(), R.drawable.ic_red_baseline_location_on_24px);
    }

    // -----------------------------------------------------------------------------
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        ConstraintLayout constraintLayout = (ConstraintLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_recycler_view_item, parent, false);
        // A raw RecyclerViewViewHolderItem is created here, and onBindViewHolder casts it to the
        // Location-typed form.
        RecyclerViewViewHolderItem holder = new RecyclerViewViewHolderItem<>(constraintLayout);

        // Rows show only a title, so the subtitle view is removed once per holder rather than on
        // each bind.
        holder.removeSubTitleTextView();

        return holder;
    }

    // -----------------------------------------------------------------------------
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        final RecyclerViewViewHolderItem<Location> locationHolder = (RecyclerViewViewHolderItem<Location>)holder;

        // Position indexes mLocationsFiltered, so it always refers to the list that was last
        // published by the filter.
        locationHolder.mItem = mLocationsFiltered.get(position);
        locationHolder.mTitleTextView.setText(locationHolder.mItem.name);
        // Primary locations get the green glyph; all others get the red one.
        locationHolder.mGlyph.setImageDrawable(locationHolder.mItem.primary ? mPrimaryLocationGlyph : mSecondaryLocationGlyph);

        // The listener reads locationHolder.mItem when the tap happens, so a recycled holder
        // reports the location it was most recently bound to.
        locationHolder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    // Notify the fragment that an item has been selected.
                    hideKeyboard();
                    // The fragment drops this call if it comes within a second of the last
                    // accepted tap.
                    mListener.onLocationClicked(locationHolder.mItem);
                }
            }
        });
    }

    // -----------------------------------------------------------------------------
    private void hideKeyboard()
    {
        // Goes through the fragment to reach the activity, so this only works while the fragment
        // is attached.
        InputMethodManager imm = (InputMethodManager) mListener.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = mListener.getActivity().getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null)
            view = new View(Application.getContext());

        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // -----------------------------------------------------------------------------
    @Override
    public int getItemCount() {
        // Reflects the filtered list, so the row count shrinks as the query narrows.
        return mLocationsFiltered.size();
    }

    // -----------------------------------------------------------------------------
    @Override
    public Filter getFilter()
    {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence)
            {
                // The Filter framework runs performFiltering on a worker thread and publishResults
                // on the UI thread.
                String charString = charSequence.toString();
                ArrayList<Location> locationsFiltered;
                if (charString.isEmpty())
                {
                    // An empty query restores the region's own list object rather than a copy.
                    locationsFiltered = mModel.mSelectedRegion.locations;
                }
                else
                {
                    ArrayList<Location> filteredList = new ArrayList<>();
                    for (Location location : mModel.mSelectedRegion.locations)
                    {
                        // Matches case-insensitively anywhere in the name; for example the query
                        // "BAY" matches a name "Shell Bay", since "shell bay" contains "bay".
                        if (location.name.toLowerCase().contains(charString.toLowerCase()))
                        {
                            filteredList.add(location);
                        }
                    }

                    locationsFiltered = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = locationsFiltered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results)
            {
                // The new list is swapped in on the UI thread, and then the whole list is redrawn.
                mLocationsFiltered = (ArrayList<Location>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    // -----------------------------------------------------------------------------
}
