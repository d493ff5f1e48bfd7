/*
 * Shows the favourite locations as a vertical list under a toolbar titled Favourites.
 */
package au.com.soltedex.tidetimesau.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.soltedex.tidetimesau.Application;
import au.com.soltedex.tidetimesau.R;

/**
 * The Favourites tab: the favourite locations, in the order they were added.
 */
public class FavouritesFragment extends Fragment
{
    // -----------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_list, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.favourites);

        RecyclerView recyclerView = view.findViewById(R.id.scroll_view_location);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // The adapter receives the model's current favourites list; the hosting activity must
        // implement List2Fragment.OnFragmentInteractionListener, or this cast throws
        // ClassCastException.
        recyclerView.setAdapter(new LocationsRecyclerViewAdapter(Application.getModel().favourites, false, (List2Fragment.OnFragmentInteractionListener) getActivity()));

        return view;
    }

    // -----------------------------------------------------------------------------
}
