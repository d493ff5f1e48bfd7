/*
 * Shows every location as a map marker, grouped into clusters. onCreateView puts a map fragment
 * into the layout and asks for the map. Once the map is ready, onMapReady builds the cluster
 * manager, routes the map's camera, marker and info-window events through it, and adds one item
 * per location while remembering each item's location. A tap on an item's info window comes back
 * to onClusterItemInfoWindowClick, which looks the location up and hands it to the host activity
 * to open.
 */
package au.com.soltedex.tidetimesau.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import au.com.soltedex.tidetimesau.Application;
import au.com.soltedex.tidetimesau.R;
import au.com.soltedex.tidetimesau.data.Location;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.clustering.ClusterManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The Map tab: every location as a clustered marker; a marker's info window opens the location.
 */
public class TideMapFragment extends Fragment
    implements OnMapReadyCallback, ClusterManager.OnClusterItemInfoWindowClickListener<TideClusterItem>
{
    /**
     * Null until onMapReady runs, because it can only be created once the map exists.
     */
    ClusterManager<TideClusterItem> mClusterManager;
    /**
     * Maps each marker item back to its location for the info-window click.
     */
    private final Map<TideClusterItem, Location> mLocations = new HashMap<>();

    // -----------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_map, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.map);

        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        // The map fragment is a child of this fragment, so its lifetime follows this one;
        // getMapAsync calls onMapReady on the main thread once the map is available.
        getChildFragmentManager().beginTransaction().replace(R.id.map, mapFragment).commit();
        mapFragment.getMapAsync(this);

        return view;
    }

    // -----------------------------------------------------------------------------
    @Override
    public void onMapReady(GoogleMap map)
    {
        mClusterManager = new ClusterManager<>(requireContext(), map);
        mClusterManager.setOnClusterItemInfoWindowClickListener(this);
        // The cluster manager must see camera-idle events to recluster at each zoom level. It must
        // also see marker and info-window clicks, so that it can pass item clicks on to this
        // fragment's listener.
        map.setOnCameraIdleListener(mClusterManager);
        map.setOnMarkerClickListener(mClusterManager);
        map.setOnInfoWindowClickListener(mClusterManager);

        // Grows to cover every location. Building it with no location included throws, so the
        // camera move needs at least one location.
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        for (Location location : Application.getModel().getAllLocations())
        {
            // Each item is built from the location's coordinates, its name and its region's name.
            TideClusterItem item = new TideClusterItem(location.latitude, location.longitude, location.name, location.region.name);
            mLocations.put(item, location);
            mClusterManager.addItem(item);
            bounds.include(item.getPosition());
        }

        // The camera can fit the bounds only once the map has its size; the move makes the
        // cluster manager cluster, when the camera comes to rest.
        map.setOnMapLoadedCallback(() -> map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), Utils.dpToPx(48))));
    }

    // -----------------------------------------------------------------------------
    @Override
    public void onClusterItemInfoWindowClick(TideClusterItem item)
    {
        ((List2Fragment.OnFragmentInteractionListener) requireActivity()).onLocationClicked(mLocations.get(item));
    }

    // -----------------------------------------------------------------------------
}
