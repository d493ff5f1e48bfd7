/*
 * Drives the Nearest tab: it shows the model's nearest locations with distances and, while
 * resumed, feeds device positions to the host activity. Each onResume either starts updates or
 * asks for fine and coarse location, and onPause removes them again, so updates run only while the
 * tab is in front. A new position goes out through OnFragmentInteractionListener, and a new list
 * comes back through setLocations, which replaces the adapter's list.
 */
package au.com.soltedex.tidetimesau.ui;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.soltedex.tidetimesau.Application;
import au.com.soltedex.tidetimesau.R;

import java.util.ArrayList;

/**
 * The Nearest tab: asks for the location permission, listens to the device's position while shown
 * and lists every location, nearest first.
 */
public class NearestFragment extends Fragment implements LocationListener
{
    /**
     * Passed to requestLocationUpdates as the minimum interval and distance, so a provider reports
     * no more than about every 10 seconds and only after a move of 50 metres.
     */
    private static final long MINIMUM_TIME_MS = 10000;
    private static final float MINIMUM_DISTANCE_M = 50;

    private OnFragmentInteractionListener mListener;
    private LocationsRecyclerViewAdapter mAdapter;
    private LocationManager mLocationManager;

    /**
     * Registered in a field initializer because registerForActivityResult must be called before
     * the fragment is created; the grant result is ignored, and startLocationUpdates checks the
     * permission again, so a denial starts nothing.
     */
    private final ActivityResultLauncher<String[]> mPermissionLauncher = registerForActivityResult(
        new ActivityResultContracts.RequestMultiplePermissions(), result -> startLocationUpdates());

    // -----------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_list, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.nearest);

        RecyclerView recyclerView = view.findViewById(R.id.scroll_view_location);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // Starts from the model's current nearestLocations with distances shown; the host activity
        // is cast to take row taps, so it must implement
        // List2Fragment.OnFragmentInteractionListener.
        mAdapter = new LocationsRecyclerViewAdapter(Application.getModel().nearestLocations, true, (List2Fragment.OnFragmentInteractionListener) getActivity());
        recyclerView.setAdapter(mAdapter);

        mLocationManager = (LocationManager) requireContext().getSystemService(Context.LOCATION_SERVICE);

        return view;
    }

    // -----------------------------------------------------------------------------
    @Override
    public void onResume()
    {
        super.onResume();

        // Checked on every resume, so a permission granted or revoked in system settings takes
        // effect when the tab returns; either fine or coarse location is enough.
        if (hasLocationPermission())
            startLocationUpdates();
        else
            mPermissionLauncher.launch(new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION });
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Pairs with onResume: listening stops whenever the tab leaves the foreground.
        mLocationManager.removeUpdates(this);
    }

    // -----------------------------------------------------------------------------
    private boolean hasLocationPermission()
    {
        return ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressWarnings("MissingPermission")
    private void startLocationUpdates()
    {
        // The isResumed guard keeps a permission result that arrives outside the resumed state
        // from registering updates that the onPause removal has already passed.
        if (!hasLocationPermission() || !isResumed())
            return;

        // Every enabled provider is registered with this same listener; if none is enabled, no
        // update arrives.
        for (String provider : mLocationManager.getProviders(true))
            mLocationManager.requestLocationUpdates(provider, MINIMUM_TIME_MS, MINIMUM_DISTANCE_M, this);
    }

    // -----------------------------------------------------------------------------
    @Override
    public void onLocationChanged(Location location)
    {
        // MainActivity hands the position to its presenter; a new list returns through
        // setLocations only while this tab is the shown fragment.
        if (mListener != null)
            mListener.onDeviceLocationChanged(location);
    }

    /**
     * Takes the app's own Location type, written in full because android.location.Location is
     * imported here; it needs onCreateView to have set mAdapter.
     */
    public void setLocations(ArrayList<au.com.soltedex.tidetimesau.data.Location> locations)
    {
        mAdapter.setLocations(locations);
    }

    // -----------------------------------------------------------------------------
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        mListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mListener = null;
    }

    // -----------------------------------------------------------------------------
    public interface OnFragmentInteractionListener
    {
        void onDeviceLocationChanged(Location location);
    }

    // -----------------------------------------------------------------------------
}
