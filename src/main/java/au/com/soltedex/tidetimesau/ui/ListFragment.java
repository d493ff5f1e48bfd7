/*
 * Builds the region list tab as a vertical RecyclerView whose adapter reads
 * Application.getModel().regions directly each time it counts or binds a row. Each row shows only
 * a region name. A tap passes the bound Region to the host activity through
 * OnFragmentInteractionListener, which is held only between onAttach and onDetach.
 */
package au.com.soltedex.tidetimesau.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.soltedex.tidetimesau.Application;
import au.com.soltedex.tidetimesau.R;
import au.com.soltedex.tidetimesau.data.Region;

/**
 * The List tab: the regions of the data.
 */
public class ListFragment extends Fragment
{
    private OnFragmentInteractionListener mListener;

    // -----------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_list, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.scroll_view_location);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        recyclerView.setAdapter(new RegionsRecyclerViewAdapter());

        return view;
    }

    // -----------------------------------------------------------------------------
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener; any other host makes
        // this cast throw ClassCastException as the fragment attaches.
        mListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Cleared so no detached activity is referenced; the row click handler checks for null and
        // ignores taps then.
        mListener = null;
    }

    // -----------------------------------------------------------------------------
    public interface OnFragmentInteractionListener
    {
        void onRegionClicked(Region region);
    }

    // -----------------------------------------------------------------------------
    private class RegionsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewViewHolderItem<Region>>
    {
        @Override
        public RecyclerViewViewHolderItem<Region> onCreateViewHolder(ViewGroup parent, int viewType)
        {
            RecyclerViewViewHolderItem<Region> holder = new RecyclerViewViewHolderItem<>(
                (ConstraintLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recycler_view_item, parent, false));
            // Region rows show only a title, so the glyph and subtitle used by location rows are
            // removed once when the holder is made.
            holder.removeGlyph();
            holder.removeSubTitleTextView();
            // Set once per holder and reads holder.mItem at tap time, so a recycled holder reports
            // the region bound to it last.
            holder.mView.setOnClickListener(v -> {
                if (mListener != null)
                    mListener.onRegionClicked(holder.mItem);
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerViewViewHolderItem<Region> holder, int position)
        {
            // Position indexes the same model list that getItemCount measures, e.g. with 8 regions
            // positions run 0 to 7.
            holder.mItem = Application.getModel().regions.get(position);
            holder.mTitleTextView.setText(holder.mItem.name);
        }

        @Override
        public int getItemCount()
        {
            return Application.getModel().regions.size();
        }
    }

    // -----------------------------------------------------------------------------
}
